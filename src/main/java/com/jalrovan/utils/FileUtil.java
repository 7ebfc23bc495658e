/*
 * Provides file helpers over external storage: path splitting and filename cleanup, app, log and
 * cache folders built from Config.AppDirName at class load, and methods that read and write bytes,
 * text and lines. prepareDir, getFile and writeFile consult sdcard_ready, so they report failure
 * when storage wasn't mounted at class load. Most helpers catch exceptions, log them and return
 * null or false, while readInLines, readStream, writeFile, writeAppFile and writeAppLog pass
 * exceptions on to the caller.
 */
package com.jalrovan.utils;

import android.os.Environment;
import android.util.Log;

import com.jalrovan.tdmap.config.AppContext;
import com.jalrovan.tdmap.utils.EmptyStringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.CharBuffer;

public class FileUtil {

	private static final String TAG = FileUtil.class.getSimpleName();

	// 文件名中的字符只要出现INVALID_CHARS之中的任何一个,将可能导致文件创建(createNewFile)失败!
	final static String INVALID_CHARS = "<>:*?\"|";

	/**
	 * 依据文件路径获取文件的目录部分
	 * getDir("hi/gdb/x.kml") == "hi/gdb"
	 * getDir("x.kml") == ""
	 */
	public static String getDir(String pathName) {
		if(pathName == null) return null;
		int idx = pathName.lastIndexOf('/');
		if(idx < 0) return ""; // idx == -1
		// Example: "/a/b" gives "/a", and "/x" gives "" since the slash is at index 0.
		return pathName.substring(0, idx);
	}

	/**
	 * 依据文件路径获取文件名部分。不对分隔符进行检查。E.g.:
	 * getFilename("hi/gdb/x.kml") == "x.kml"
	 * getFilename("x.kml") == "x.kml"
	 */
	public static String getFilename(String pathName) {
		if(pathName==null) return null;
		int idx = pathName.lastIndexOf('/');
		if(idx < 0) return pathName; // idx == -1
		// A trailing slash, as in "a/", gives "" as the filename.
		return pathName.substring(idx + 1);
	}

	/**
	 * qualify a filename to a proper filename.
	 * @param filename
	 * @param chRep The characters to replace the invalid chars.
	 * @return The filename.
	 */
	public static String qualifyFilename(String filename, char chRep) {
		// Input that EmptyStringUtil.isEmpty accepts comes back unchanged. Each invalid char is
		// replaced one for one, so qualifyFilename("a:b?", '_') == "a_b_".
		if(EmptyStringUtil.isEmpty(filename))
			return filename;
		StringBuilder sb = new StringBuilder(filename.length());
		for(int i=0; i<filename.length(); ++i) {
			char ch = filename.charAt(i);
			// chRep is appended as given; it is not itself checked against INVALID_CHARS.
			if(INVALID_CHARS.indexOf(ch) >= 0)
				ch = chRep;
			sb.append(ch);
		}
		return sb.toString();
	}

	public static boolean fileExists(String fullname)
	{
		   File file = new File(fullname);
		   return file.exists();
	}

	/**
	 * Set once when the class loads and not refreshed later; checkSD gives the current state.
	 */
	public static boolean sdcard_ready = checkSD();

	public static boolean checkSD() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static final File EXTERNAL_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory();
	/**
	 * APP_DIR ends with "/", so relative paths go without a leading slash: combineAppDir("a.txt")
	 * gives <root>/jalrovan/a.txt.
	 */
	public static String APP_DIR = Environment.getExternalStorageDirectory()+"/"+Config.AppDirName+"/";
	public final static String LOG_DIR = APP_DIR + "Log/";
	/**
	 * Sits under the system download cache directory, not external storage.
	 */
	public static String CACHE_DIR = Environment.getDownloadCacheDirectory()+"/"+Config.AppDirName+"/";

	public static String combineAppDir(String relativePath) {
		return APP_DIR + relativePath;
	}

	public static String combineCacheDir(String relativePath) {
		return CACHE_DIR + relativePath;
	}

	public static boolean prepareAppDir() {
		return prepareDir(APP_DIR);
	}

	public static boolean prepareDir(String dir) {
		// Returns true when the path already exists, even as a plain file, the result of mkdirs
		// when it has to be made, and false when storage wasn't mounted at class load or mkdirs
		// threw.
		if (!sdcard_ready) return false;
		File file = new File(dir);
        if (!file.exists()) {
	        try {
	        	return file.mkdirs();
	        } catch (Exception ex) {
	        	Log.e(TAG, ex.toString());
	        }
        }
        return true;
	}

	public static File openOrCreateFile(String fullname) {
		String dir = getDir(fullname);
		if (prepareDir(dir)) {
			File f = new File(fullname);
			try {
				// An existing file is returned as is; otherwise createNewFile makes an empty one,
				// and if it returns false or throws, null comes back.
				if (f.exists() || f.createNewFile()) return f;
			} catch (Exception ex) {
				Log.e(TAG, ex.toString());
			}
		}
		return null;
	}

	public static void deleteFile(String fullname) {
		try {
			File file = new File(fullname);
			// The result of delete is ignored, so callers can't tell whether removal succeeded.
			if(file.exists()) file.delete();
		}catch(Exception ex) {
			Log.e(TAG, ex.toString());
		}
	}

	public static void deleteAppFile(String relativePath) {
		deleteFile(combineAppDir(relativePath));
	}

	public static File getFile(String fullname) {
		// Null means storage wasn't mounted at class load or no file exists at the path.
		if (sdcard_ready) {
			File file = new File(fullname);
			try {
				if (file.exists()) return file;
			} catch (SecurityException ex) {
				Log.e(TAG, ex.toString());
			}
		}
		return null;
	}

	public static File getAppFile(String relativePath) {
		return getFile(combineAppDir(relativePath));
	}

	public static String getTextFromAssets(String fileName) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buffers = new byte[1024];
		try {
			// Bytes decode in the platform default charset via ByteArrayOutputStream.toString; an
			// IOException gives null.
			InputStream is = AppContext.getContext().getAssets().open(fileName);
			int read = -1;
			while ((read = is.read(buffers)) > 0) {
				bo.write(buffers, 0, read);
			}
			bo.close();
			is.close();
			return bo.toString();
		} catch (IOException ex) {
			Log.e(TAG, ex.toString());
		}
		return null;
	}

	public static byte[] readFileInBytes(String fullname) {
		try {
			byte bytes[] = null;
			if(fileExists(fullname)) {
				FileInputStream fin = new FileInputStream(fullname);
				// The array is sized from available() and filled by one read call; a missing file
				// leaves bytes null.
				bytes = new byte[fin.available()];
				fin.read(bytes);
				fin.close();
			}
			return bytes;
		}catch(Exception ex){
			Log.e(TAG, ex.toString());
		}
		return null;
	}

	public static interface ReadLineListenner
	{
		/**
		 * Any exception thrown here stops readInLines and reaches its caller.
		 */
		void readLine(String line) throws Exception;
	}

	public static String readAppFileInText(String relativePath) {
		return readFileInText(combineAppDir(relativePath));
	}

	/**
	 * Reads into a buffer as long as the file in bytes, so the whole text comes back. Returns null
	 * when the file is missing, empty or unreadable.
	 */
	public   static String  readFileInText(String fullname) {
		String text = null;
		try {

			if(fileExists(fullname)) {
				// Capacity is the byte length; Android's default UTF-8 decoding never yields more
				// chars than bytes, so the whole text fits. Once the buffer is full, read returns
				// 0 and the loop ends; an empty file ends it at once with n == 0.
				CharBuffer  buffer = CharBuffer.allocate((int) new File(fullname).length());
				FileReader reader = new FileReader(fullname);
				int n = 0, read;
				while ((read = reader.read(buffer)) > 0) n += read;
				reader.close();
				if(n > 0) {
					// switch the buffer to the chars just read
					buffer.flip();
					text = buffer.toString();
				}
			}
		}catch(Exception ex) {
			Log.e(TAG, ex.toString());
		}
		return text;
	}

	public static void readInLines(BufferedReader reader, ReadLineListenner listenner) throws IOException, Exception
	{
		// Stops when readLine returns null at end of stream; the reader is left open for the
		// caller.
		while(true) {
			String line = reader.readLine();
			if(line == null) break;
			listenner.readLine(line);
		}
	}

	public static void readFileInLines(String fullname, ReadLineListenner listenner) {
		try {

			if(fileExists(fullname)) {
				// A missing file is skipped silently; errors, including ones from the listener,
				// are logged and end the read.
				FileReader reader = new FileReader(fullname);
				BufferedReader br = new BufferedReader(reader);
				readInLines(br, listenner);
				reader.close();
			}
		}catch(Exception ex) {
			Log.e(TAG, ex.toString());
		}

	}

	public static byte[] readStream(InputStream stream) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte bytes[] = new byte[4096];
		int n;
		// Loops until read returns 0 or -1; the stream stays open for the caller.
		while((n = stream.read(bytes, 0, bytes.length)) > 0)
			os.write(bytes, 0, n);
		os.flush();
		return os.toByteArray();
	}

	public static boolean writeFile(String fullname, InputStream stream) throws IOException {
		// Overwrites fullname; its parent folder must already exist, and the source stream is left
		// open.
		if (!sdcard_ready) return false;
		FileOutputStream fs = new FileOutputStream(fullname);
		try {
			byte bytes[] = new byte[4096];
			int n;
			while ((n = stream.read(bytes, 0, bytes.length)) > 0) {
				fs.write(bytes, 0, n);
			}
			fs.flush();
		} finally {

			fs.close();
		}
		return true;
	}

	public static boolean writeAppFile(String relativePath, String text, boolean append) throws IOException {
		// Only APP_DIR itself is created, so any subfolder in relativePath must already exist;
		// append chooses between adding to and replacing the file.
		if (prepareAppDir()) {
			String fullname = combineAppDir(relativePath);
			FileWriter writer = new FileWriter(fullname, append);
			writer.write(text);
			writer.close();
			return true;
		}
		return false;
    }

	public static boolean writeAppLog(String filename, String text) throws IOException {
		if(prepareDir(LOG_DIR)) {
			// Always appends to the named file inside LOG_DIR.
			String fullname = LOG_DIR + filename;
			FileWriter writer = new FileWriter(fullname, true);
			writer.write(text);
			writer.close();
			return true;
		}
		return false;
	}

	public static void ensureFileExist(String filePath)
	{
		// Creates filePath itself as a directory, with any missing parents, not as a file.
		File dir = new File(filePath);
        if(!dir.exists())
        	dir.mkdirs();
	}

	public static void saveFile(File file,String str)
	{
		FileOutputStream fout = null;
		// Write errors are swallowed silently, with no storage check; bytes use the platform
		// default charset.
		try {
			fout = new FileOutputStream(file);
			fout.write(str.getBytes());
		}
		catch (Exception e){}
		finally
		{
			if (fout != null)
				try {
					fout.close();
				}catch(IOException e){}
		}
	}

	public static String readFile(String filePath)
	{
		String rtn = null;
		File file = new File(filePath);
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);
			// Any failure, including from the conversion, is logged and leaves the result null.
			rtn = ConvertUtil.inputStreamToString(fin);
		}catch(Exception e){
			Log.e(TAG, e.toString());}
		finally
		{
			if (fin != null)
				try {
					fin.close();
				}catch(IOException e){Log.e(TAG, e.toString());}
		}
		return rtn;
	}

}
