/*
 * Holds app-wide settings as public static fields; those without final can be reassigned at
 * runtime, and later readers see the new value.
 */
package com.jalrovan.utils;

public final class Config {
	//服务器相关配置
	public static int LocIntervalPerRequest = 5000;		// 测位请求的间隔, 单位:毫秒

	//定位相关配置
	public static final int LocSampleMode_Normal = 0;
	public static final int LocSampleMode_TrimMean = 1;
	public static final int LocSampleMode_Max = 2;
	public static final int LocSampleMode_Min = 3;
	public static final int LocSampleMode_Fast = 256;	// 快速测位
	/**
	 * Keeps the low four bits, so LocSampleMode_Fast | LocSampleMode_TrimMean (257) masks to 1,
	 * the TrimMean value.
	 */
	public static final int LocSampleMode_ComputeMask = 0x0F;

	//路径规划相关配置
	public static int RoutingMode = 0;
	/**
	 * The flag bit sits above RoutingMode_DelayMask, so both fit one value: 0x10 | 3 is 19, and 19
	 * & 0x0F gives back 3.
	 */
	public static final int RoutingMode_Skeleton = 0x10;	// 使用骨架道路网
	public static final int RoutingMode_DelayMask = 0x0F;
	public static float RoutingDistancePerStep = 0.5f;		// 每步长
	public static int RoutingMinInterval = 250;				// 寻路最小间隔

	//地图及渲染配置
	public static final int MarginToScrollMap = 150;		// 单位:像素。点A离屏幕边界的距离, 如果小于该值, 则屏幕会滚动
	public static final int DistancePerStep = 20;

	//应用相关配置
	public static int AppId = 0;
	public static String AppName = "jalrovan";
	/**
	 * utils.FileUtil reads this when its class loads to build APP_DIR and CACHE_DIR; a later
	 * change doesn't move those paths.
	 */
	public static String AppDirName = "jalrovan";
	public static String AppDbName = "jalrovan";

	//楼层缺省ID
	public static final String KDefaultFloorId = "0";
	//LogoUrl
	public static String LogoBaseUrl = "http://files.example/logos/";

	//MapView
	public static int MapViewBackgroundColor = 0xffcccccc;
	public static int KMapViewHighlightBorderColor = 0xff0000ff;
	public static int KMapViewPoiNameColor = 0xff000000;
	/**
	 * 0x19 is 25.
	 */
	public static int KMapViewTextSize = 0x19;
	public static int MapViewModelNameColor = 0xff000000;
	public static int MapViewMinWidth2ShowName = 36;
	public static int MapViewMaxLines2ShowName = 2;
	public static int MapViewMinFontSize2ShowName = 12;
	public static int MapViewMaxFontSize2ShowName = 24;
	public static int MapViewNavLineWidth = 8;
	public static int MapViewNavLineColor = 0xA00000FF;

	public static final int KErrNotFound = -1;
}
