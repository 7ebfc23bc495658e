/*
 * Immutable holder for one computed indoor position: planar x and y, latitude and longitude, and
 * building and floor ids as strings, all set once in the constructor and read through getters.
 */
package com.jalrovan.locationservicese;

/**
 * Data object for passing calculated indoor position data to user application
 */
public class IndoorLocation {
    private final double x, y, longitude, latitude;
    private final String buildingId, floorNo;

    /**
     * The argument order is longitude before latitude, the reverse of the getLat/getLon pair, so
     * swapped arguments silently exchange the coordinates.
     */
    public IndoorLocation(double x, double y, double longitude, double latitude,
                              String buildingId, String floorNo) {
        this.x = x;
        this.y = y;
        this.longitude = longitude;
        this.latitude = latitude;
        this.buildingId = buildingId;
        this.floorNo = floorNo;
    }


    public String getBuildingId() {
        return buildingId;
    }

    public String getFloorNo() {
        return floorNo;
    }

    public double getLat() {
        return latitude;
    }

    public double getLon() {
        return longitude;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
