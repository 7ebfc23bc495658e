/*
 * Describes a location fix on a building floor: plane x and y, a separate origin pair, floor and
 * building ids, a status, timestamp, debug text, a StateCode and the Level that produced it. The
 * constructors fill different subsets of these, while copy and clone duplicate every field.
 * Ordering and distance use only x and y. The mall id is not stored but looked up from the
 * building id on each call.
 */
package com.jalrovan.tdmap.bean;

import com.jalrovan.tdmap.utils.CodeTable;

public class Coordinate implements
        Comparable {

    protected float x = 0.0F;
    protected float y = 0.0F;

    /**
     * Set only through setters and copy; no constructor, comparison or distance reads them.
     */
    protected float originX = 0.0f;
    protected float originY = 0.0f;

    protected String floorId = "0";
    protected String buildingId = "";

    /**
     * Stays 0 with the no-arg, two-arg, four-arg and StateCode constructors; the Level
     * constructors without a status argument pass 1.
     */
    protected int status = 0;
    protected long timestamp = 0;
    protected String debugInfo = "";

    private StateCode stateCode = StateCode.LOCATION_OK;
    private Level level = Level.NONE;

    public Coordinate() {
        super();
    }

    /**
     * Unlike the no-arg constructor, sets buildingId to "0" rather than the empty string.
     */
    public Coordinate(float x, float y) {
        this.x = x;
        this.y = y;
        this.buildingId = "0";
        this.floorId = "0";
    }

    public Coordinate(float x, float y, String floorId, String buildingId) {
        this.x = x;
        this.y = y;
        this.floorId = floorId;
        this.buildingId = buildingId;
    }

    public Coordinate(float x, float y, String floorId, String buildingId, long timestamp,
                      int status, Level level) {
        this.x = x;
        this.y = y;
        this.floorId = floorId;
        this.buildingId = buildingId;
        this.level = level;
        this.status = status;
        this.timestamp = timestamp;
    }

    public Coordinate(float x, float y, String floorId, String buildingId,
                      Level level) {
        this(x, y, floorId, buildingId, 0L, 1, level);
    }

    public Coordinate(float x, float y, String floorId, String buildingId, long timestamp,
                      Level level) {
        this(x, y, floorId, buildingId, timestamp, 1, level);
    }

    /**
     * Marks a result by state alone: coordinates stay 0, floor stays "0" and building stays empty.
     */
    public Coordinate(StateCode stateCode) {
        this.stateCode = stateCode;
    }

    @Override
    public Coordinate clone() {
        // Builds through copy, which sets all eleven fields, so any new field must be added to
        // copy or clones will lose it.
        final Coordinate coordinate = new Coordinate();
        coordinate.copy(this);
        return coordinate;
    }

    /**
     * Orders by x, then y, following Float.compare rules for NaN and -0.0; floor and building are
     * ignored, so (1,5) sorts before (2,0) because 1 < 2.
     */
    public int compareTo(Coordinate coordinate) {
        final int v = Float.compare(this.x, coordinate.x);
        final int result = Float.compare(this.y, coordinate.y);
        return (v != 0) ? v : result;
    }

    @Override
    public int compareTo(Object another) {
        // An argument that is not a Coordinate throws ClassCastException.
        return compareTo((Coordinate) another);
    }

    public void copy(Coordinate coord) {
        this.x = coord.getX();
        this.y = coord.getY();
        this.buildingId = coord.getBuildingId();
        this.floorId = coord.getFloorId();
        this.level = coord.getLevel();
        this.timestamp = coord.getTimestamp();
        this.stateCode = coord.getStateCode();
        this.debugInfo = coord.getDebugInfo();
        this.status = coord.getStatus();
        this.originX = coord.getOriginX();
        this.originY = coord.getOriginY();
    }

    /**
     * 计算当前平面坐标与目的点的距离
     */
    public int distanceBetween(Coordinate coordinate) {
        // A null target yields 0, the same as a point at zero distance.
        if (null == coordinate) {
            return 0;
        }

        // Euclidean distance in plane units, truncated toward zero by the cast: (0,0) to (3,4)
        // gives 5, and (0,0) to (1,1) gives 1 from 1.414. Floors are not compared.
        final double mDistance = Math.sqrt(Math.pow((this.x - coordinate.x), 2)
                + Math.pow((this.y - coordinate.y), 2));
        return (int) mDistance;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public String getDebugInfo() {
        return debugInfo;
    }

    public String getFloorId() {
        return floorId;
    }

    public Level getLevel() {
        return level;
    }

    public String getMallId() {
        // Computed on every call from buildingId through CodeTable.lookup; nothing is cached.
        return CodeTable.lookup(buildingId);
    }

    public float getOriginX() {
        return originX;
    }

    public float getOriginY() {
        return originY;
    }

    public StateCode getStateCode() {
        return stateCode;
    }

    public int getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public void setDebugInfo(String debugInfo) {
        this.debugInfo = debugInfo;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void setOriginX(float originX) {
        this.originX = originX;
    }

    public void setOriginY(float originY) {
        this.originY = originY;
    }

    public void setStateCode(StateCode stateCode) {
        this.stateCode = stateCode;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "Coordinate [x=" + x + ""+y+", floorId=" + floorId
                + ", buildingId=" + buildingId + ", status=" + status
                + ", stateCode=" + stateCode + ", level=" + level + "]";
    }

    /**
     * Kind of positioning that produced the fix; NONE is the default.
     */
    public enum Level {
        NONE,
        WIFI,
        INERTIAL,
        BLE
    }

}
