/*
 * Callbacks for the stages of loading a map, with TMapError naming the loading step that failed or
 * an invalid floor id.
 */
package com.jalrovan.tdmap.map.interfaces;

public interface OnMapLoadListener {

    public static enum TMapError {
        ENone,
        ELoadBuildingJsonErr,
        ELoadCommenIconErr,
        ELoadMapSvgErr,
        ELoadAdsorbErr,
        ELoadPassageErr,
        EFloorIdNotValid,
        EEnd
    }

    /**
     * 地图加载过程出错
     */
    void onMapError(TMapError error);

    /**
     * 准备加载地图
     */
    void onMapPrepare();

    /**
     * 地图准备OK
     */
    void onMapReady();

}
