/*
 * A point of interest built on Location. It adds an id, a display name, a type from TPoiType, the
 * map area it occupies, its owning Floor, and its on-screen bounds and outline. Floor indexes POIs
 * by the id and map area id kept here. The type can be set directly or from its constant name, and
 * the string form ignores names it cannot match.
 */
package com.jalrovan.tdmap.bean;

import android.graphics.RectF;

import com.jalrovan.tdmap.bean.location.Location;

public class Poi extends Location {

    private static final String TAG = Location.class.getSimpleName();

    public enum TPoiType {
        none, stair, elevator, escalator, toilet,
        merchant, parking, service, cashier, EEnd
    }

    private String mId;
    private String mName = "";
    private TPoiType mPoiType = TPoiType.none;
    private String mMapAreaId;
    private Floor mFloor;
    private RectF mBounds;
    /**
     * Fully qualified because the simple name Path in this package refers to
     * com.jalrovan.tdmap.bean.Path.
     */
    private android.graphics.Path mPath;

    public Poi() {
    }

    /**
     * 创建从Location类型到Poi类型的转换函数
     *
     * @param l Location对象
     */
    public Poi(Location l) {
        // Only Location state comes from l; the Poi fields keep their defaults: empty name, type
        // none, the rest null.
        super(l);
    }

    public RectF getBounds() {
        return mBounds;
    }

    public Floor getFloor() {
        return mFloor;
    }

    public String getId() {
        return mId;
    }

    public String getMapAreaId() {
        return mMapAreaId;
    }

    public String getName() {
        return mName;
    }

    public android.graphics.Path getPath() {
        return mPath;
    }

    /**
     * 获取兴趣点类型
     */
    public TPoiType getType() {
        return mPoiType;
    }


    public void setBounds(RectF bounds) {
        this.mBounds = bounds;
    }

    public void setFloor(Floor floor) {
        this.mFloor = floor;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setMapAreaId(String mapAreaId) {
        this.mMapAreaId = mapAreaId;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setPath(android.graphics.Path path) {
        this.mPath = path;
    }

    /*
     * 设置POI类型
     */
    public void setType(TPoiType type) {
        this.mPoiType = type;
    }

    /*
     * 设置POI类型
     */
    public void setType(String type) {
        // valueOf needs the exact, case-sensitive constant name: "elevator" sets elevator, while
        // "Elevator" or null throws, is caught, and leaves the type unchanged.
        try {
            this.mPoiType = TPoiType.valueOf(type);
        } catch (Exception e) {
            // unknown type name: keep the current type
        }
    }

    @Override
    public String toString() {
        return "" + mFloor + "" + mId + "', mMapAreaId='" + mMapAreaId
                + "', mName='" + mName + "" + mPoiType
                + ", mPath=" + mPath + ", mBounds=" + mBounds + "}";
    }
}
