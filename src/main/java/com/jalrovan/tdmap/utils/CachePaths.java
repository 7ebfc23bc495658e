/*
 * Builds cache file paths by appending an id or name to fixed folders under the external storage
 * root, and saves text there. Each save method resolves its path through the matching getter and
 * hands it to writeCacheFile, which prepares folders, removes whatever already sits at the path
 * and writes the data. Folder strings are built once at class load, from the storage root read at
 * that moment.
 */
package com.jalrovan.tdmap.utils;

import android.os.Environment;

import java.io.File;

/**
 * Fixed cache file locations under the external storage root. The "jalrovan" folder is hard-coded
 * here rather than taken from Config or AppConfig.
 */
public class CachePaths {
	
	private  static  final String TAG = CachePaths.class.getSimpleName();
	
	private static String cachedPath = null;
	private static String sdcardRoot = Environment.getExternalStorageDirectory().toString();

	private static String svgMapDir = sdcardRoot+"/jalrovan/Cache/svg_map/";		
	private static String adsorbDir = sdcardRoot+"/jalrovan/Cache/adsorb/";	
	private static String passageDir = sdcardRoot+"/jalrovan/Cache/passage/";
	private static String buildingsDir = sdcardRoot +"/jalrovan/Cache/buildings/";
	/**
	 * This has no trailing slash, because getCommonFilePath appends ".xml" to give
	 * <root>/jalrovan/Cache/commen.xml.
	 */
	private static String commonDir = sdcardRoot +"/jalrovan/Cache/commen";
	private static String debugDir = sdcardRoot +"/jalrovan/debug/InertialNav";
	
	public static String getCommonFilePath()
	{
		return commonDir+".xml";
	}
	
	public static String getSvgMapPath(String id)
	{
		return svgMapDir+id;
	}
	
	
	public static void saveSvgMap(String id,String data)
	{
		String fullPath = getSvgMapPath(id);
		writeCacheFile(fullPath,data); 
	}
	
	public static String getAdsorbPath(String id)
	{
		return adsorbDir+id;
	}
	
	
	public static void saveAdsorb(String id,String data)
	{
		String fullPath = getAdsorbPath(id);
		writeCacheFile(fullPath,data); 
	}	
	
	public static String getPassagePath(String id)
	{
		return passageDir+id;
	}
	
	public static void savePassage(String id,String data)
	{
		String fullPath = getPassagePath(id);
		writeCacheFile(fullPath,data); 
	}
	/**
	 * Unlike the other getters, this one adds ".txt", so saveBuilding("a", data) writes
	 * buildings/a.txt.
	 */
	public static String getBuildingPath(String name) {
		return buildingsDir+name+".txt";
	}
	public static void saveBuilding(String id,String data){
		String fullPath = getBuildingPath(id);
		writeCacheFile(fullPath,data);	
	}
	public static void saveCommon(String data){
		String fullPath=getCommonFilePath();
		writeCacheFile(fullPath, data);
	}

	private static void writeCacheFile(String fullPath,String data)
	{
		// ensureDirExists receives the full file path, so on a first save mkdirs turns the path
		// itself into a directory; the delete below removes that empty directory, or an older
		// file, so the write can create a plain file.
		FileUtil.ensureDirExists(fullPath);
		File cachedFile = new File(fullPath);		
		if (cachedFile.exists())
			cachedFile.delete();
		FileUtil.writeToFile(cachedFile,data);
	}

}
