/*
 * Single callback that passes the selected Poi, a Point, and where the Poi came from.
 */
package com.jalrovan.tdmap.map.interfaces;

import android.graphics.Point;

import com.jalrovan.tdmap.bean.Poi;

import java.util.EventListener;

public interface OnPoiChangedListener extends EventListener {

    /**
     * POI选中事件
     *
     * @param bFromFloorJson 是否来自于楼层Json文件加载所返回的POI对象
     */
    public void onPoiChanged(Poi poi, Point pt, boolean bFromFloorJson);
}
