/*
 * Extracts a zip file into a destination directory. The constructor makes sure the directory
 * exists. extract then walks the entries in order, creates folders for directory entries and
 * streams file entries to disk. Each entry's path is first resolved against the destination and
 * rejected if it would land outside it. Any exception stops the walk and is logged, leaving the
 * entries written so far in place.
 */
package com.jalrovan.locationservicese.common;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUnpacker
{
  private final String destDir;
  private final String zipPath;

  public ZipUnpacker(String zipPath, String destDir)
  {
    this.zipPath = zipPath;
    this.destDir = destDir;
    // destDir is joined to entry names by plain string concatenation, so callers pass it with a
    // trailing separator.
    ensureDir("");
  }

  private void ensureDir(String subDir)
  {
    File dir = new File(this.destDir + subDir);
    // If the directory cannot be made, this only logs; the later file writes then fail inside
    // extract.
    if ((dir.isDirectory()) || (dir.mkdirs()))
      return;
    Utils.printLog("Unpacker", "Can't make dir");
    Utils.writeLog("Can't make dir");
  }

  private File resolveEntry(String name)
    throws IOException
  {
    // Canonical paths resolve "..", so an entry like "../x" ends outside the base and is refused.
    String basePath = new File(this.destDir).getCanonicalPath();
    File target = new File(this.destDir + name).getCanonicalFile();
    String targetPath = target.getPath();
    // Appends a separator before the prefix test, so a sibling such as "data2" does not pass for
    // base "data". The target may equal the base itself.
    if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator))
      throw new IOException("Entry is outside of the target dir: " + name);
    return target;
  }

  public final void extract()
  {
    ZipInputStream zipInputStream = null;
    FileOutputStream fileOutputStream = null;
    try
    {
      FileInputStream fileInputStream = new FileInputStream(this.zipPath);
      zipInputStream = new ZipInputStream(fileInputStream);
      while (true)
      {
        ZipEntry entry = zipInputStream.getNextEntry();
        if (entry == null)
          break;
        // Resolved before the directory check, so directory entries are bounded too.
        File target = resolveEntry(entry.getName());
        if (entry.isDirectory())
        {
          ensureDir(entry.getName());
          continue;
        }
        // An archive need not list the folders of its files.
        target.getParentFile().mkdirs();
        fileOutputStream = new FileOutputStream(target);
        // Copies in 4 KB chunks, writing only the bytes actually read.
        byte[] buffer = new byte[4096];
        int read;
        while ((read = zipInputStream.read(buffer)) != -1)
          fileOutputStream.write(buffer, 0, read);
        zipInputStream.closeEntry();
        fileOutputStream.close();
      }
      zipInputStream.close();
    }
    catch (Exception e)
    {
      Log.e("Unpacker", "unzip", e);
    }
    finally
    {
      try
      {
        if (fileOutputStream != null)
          fileOutputStream.close();
        if (zipInputStream != null)
          zipInputStream.close();
      }
      catch (IOException e)
      {
        Log.e("Unpacker", "close", e);
      }
    }
  }
}
