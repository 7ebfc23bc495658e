package com.jalrovan.tdmap.map.interfaces;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.EventListener;

/**
 * 地图控件的状态监听器
 */
public interface OnMapChangedListener extends EventListener {

    /**
     * 楼层改变事件
     *
     * @param newFloorId 改变的楼层ID
     * @param oldFloorId 改变之前的楼层ID
     */
    public void onFloorChanged(final String newFloorId, final String oldFloorId);

    /**
     * 可视区域改变事件
     */
    public void onVisibleAreaChanged(final RectF nPreVisibleRect, final Rect nVisibleRect);

    /**
     * 缩放等级改变事件
     */
    public void onZoomChanged(float curZoom);

}
