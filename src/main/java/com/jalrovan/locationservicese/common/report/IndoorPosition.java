package com.jalrovan.locationservicese.common.report;

/**
 * Result of one locate call. LocationService copies only x, y, latitude, longitude, building id
 * and floor number into IndoorLocation, and only logs mapName.
 */
public final class IndoorPosition {
    private String deviceId;
    private double x;
    private double y;
    private double latitude;
    private double longitude;
    private int sourceType ;
    private int buildingId;
    private double altitude;
    private double accuracy;
    private String remark;
    private String mapName;
    private String areaId;
    private String floorNo;

    /**
     * The constructor assigns nothing, so any field never set keeps the Java default. An unset
     * building id reads as 0 and an unset name as null.
     */
    public IndoorPosition() {
    }

    public final double getLatitude()
    {
        return this.latitude;
    }

    public final void setAltitude(double altitude)
    {
        this.altitude = altitude;
    }

    public final void setSourceType(int sourceType)
    {
        this.sourceType = sourceType;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final void setBuildingId(int buildingId) {
        this.buildingId = buildingId;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final double getX() {
        return this.x;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public final double getY() {
        return this.y;
    }

    public final void setX(double x) {
        this.x = x;
    }

    public final void setFloorNo(String floorNo) {
        this.floorNo = floorNo;
    }

    public final double getAccuracy() {
        return this.accuracy;
    }

    public final void setY(double y) {
        this.y = y;
    }

    public final void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public final void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public final String getAreaId() {
        return this.areaId;
    }

    public final String getFloorNo() {
        return this.floorNo;
    }

    public final String getMapName() {
        return this.mapName;
    }

    public final int getBuildingId() {
        return this.buildingId;
    }
}
