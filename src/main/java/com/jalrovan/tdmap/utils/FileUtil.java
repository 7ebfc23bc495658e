/*
 * Holds storage paths fixed at class load from the external storage root and AppConfig.appKey,
 * plus small helpers to write, test and read files. writeToFile and readFileText swallow every
 * exception and close their stream in finally, so a failure shows only as an unwritten file or a
 * null result.
 */
package com.jalrovan.tdmap.utils;

import android.os.Environment;

import com.jalrovan.tdmap.config.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	private static final String TAG = FileUtil.class.getSimpleName();

	public static final File externalDir = Environment.getExternalStorageDirectory();
	/**
	 * Read once when the class loads and not refreshed afterwards.
	 */
	public static boolean sdcardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	public static String appDir = Environment.getExternalStorageDirectory()+"/"+AppConfig.appKey+"/";
	public final static String logDir = appDir + "Log/";
	public static String cacheDir = Environment.getDownloadCacheDirectory()+"/"+AppConfig.appKey+"/";

	public static void writeToFile(File file,String str)
	{
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(file);
			// Overwrites any previous content, encoding with the platform default charset.
			fout.write(str.getBytes());
		}
		catch (Exception e)
		{}
		finally
		{
			if (fout != null)
				try {
					fout.close();
				}catch(IOException e){}
		}
	}

	public static boolean fileExists(String fullname)
	{
		  File file = new File(fullname);
		   return file.exists();
	}

	public static void ensureDirExists(String path)
	{
		// Makes path itself a directory, with parents; given a file path, this leaves a directory
		// at the file's name.
		File dir = new File(path);
        if(!dir.exists())
        	dir.mkdirs();
	}

	public static String readFileText(String filepath)
	{
		String rtn = null;
		File file = new File(filepath);
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);
			// StreamUtil removes every "\n", so the text comes back without line breaks.
			rtn = StreamUtil.readStreamToString(fin);
		}catch(Exception e)
		{
		}
		finally
		{
			if (fin != null)
				try {
					fin.close();
				}catch(IOException e){}
		}
		return rtn;
	}

	public static interface ReadLineListenner
	{
		void readLine(String line);
	}
}
