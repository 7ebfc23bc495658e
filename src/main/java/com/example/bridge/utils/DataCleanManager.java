/*
 * Static helpers that empty the app's internal cache, database and external cache folders, add up
 * a folder's size in bytes recursively, and format a byte count with a unit.
 */
package com.example.bridge.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小的计算与清除
 */
public class DataCleanManager {

	/**
	 * 清除本应用内部缓存 (/data/data/包名/cache)
	 */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/**
	 * 清除本应用所有数据库 (/data/data/包名/databases)
	 */
	public static void cleanDatabases(Context context) {
		// getDatabasePath("x") only gives a path inside the databases folder; the file need not
		// exist, and its parent is the folder that gets emptied.
		deleteFilesByDirectory(context.getDatabasePath("x").getParentFile());
	}

	/**
	 * 清除外部缓存 (/mnt/sdcard/android/data/包名/cache)
	 */
	public static void cleanExternalCache(Context context) {
		// The external cache is cleared only when storage is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
	}

	/**
	 * 删除目录下的文件（含子目录中的文件），目录本身保留
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				// A subfolder is emptied first because File.delete fails on a non-empty directory.
				// The subfolder itself is then deleted, but the top folder passed in is kept.
				if (item.isDirectory()) {
					deleteFilesByDirectory(item);
				}
				// The result of delete is ignored, so a file that cannot be removed stays without
				// any report.
				item.delete();
			}
		}
	}

	/**
	 * 文件夹大小（字节），含子目录
	 */
	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		File[] fileList = file.listFiles();
		// Sizes add up through recursion, so a folder holding a 100-byte file and a subfolder with
		// a 50-byte file gives 150.
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].isDirectory()) {
				size = size + getFolderSize(fileList[i]);
			} else {
				size = size + fileList[i].length();
			}
		}
		return size;
	}

	/**
	 * 格式化大小：Byte、KB、MB、GB、TB，保留两位小数
	 */
	public static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			// Below 1024 the double is printed as it is, so 512 gives "512.0Byte".
			return size + "Byte";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Double.toString is used first so the rounding applies to the printed decimal; 1536
			// bytes is 1.5 KB and gives "1.50KB".
			return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
		}
		// Only this branch builds the BigDecimal straight from the double, so it rounds the exact
		// binary value.
		return new BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
	}
}
