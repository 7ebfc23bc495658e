/*
 * Location extends Coordinate into a mutable point on a building floor, made of a building id, a
 * floor id and x/y, with copy, equality and same-building or same-floor checks. Equality builds on
 * isSameFloor, which builds on isSameBuilding; ids are compared null-safely and coordinates
 * exactly.
 */
package com.jalrovan.tdmap.bean.location;

import android.graphics.PointF;

import com.jalrovan.tdmap.bean.Coordinate;

/**
 * 位置对象，封装位置相关信息
 * 
 */
public class Location extends Coordinate {

	public Location() {

	}

	/**
	 * 拷贝构造函数
	 * 
	 * @param location
	 *            被拷贝的位置，为null时不拷贝
	 */
	public Location(Location location) {
		// A null source leaves every field as the no-argument construction left it.
		if (location != null) {
			buildingId = location.buildingId;
			floorId = location.floorId;
			x = location.x;
			y = location.y;
		}
	}

	@Override
	public Location clone() {
		// Builds the copy through the setters instead of Object.clone, so the result is a new,
		// independent Location.
		Location location = new Location();
		location.setBuildingId(buildingId);
		location.setFloorId(floorId);
		location.setX(x);
		location.setY(y);
		return location;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Location) {
			if (obj == this) {
				return true;
			}

			Location location = (Location) obj;
			// Coordinates are compared with ==, so 1.0f and 1.0000001f differ. The ids must match
			// through isSameFloor, which also requires the same building.
			if (isSameFloor(location) && (this.x == location.x) && (this.y == location.y)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public String getBuildingId() {
		return buildingId;
	}

	@Override
	public String getFloorId() {
		return floorId;
	}

	public PointF getPoint() {
		return new PointF(x, y);
	}

	@Override
	public float getX() {
		return x;
	}

	@Override
	public float getY() {
		return y;
	}

	public boolean isSameBuilding(Location location) {
		// Two null building ids count as the same building, and a null argument always gives
		// false.
		if ((location != null) && (this.buildingId == null ? location.buildingId == null
				: this.buildingId.equals(location.buildingId))) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isSameFloor(Location location) {
		// The same building is required first, so equal floor ids in different buildings do not
		// match; two null floor ids do match.
		if ((location != null) && isSameBuilding(location) && (this.floorId == null ? location.floorId == null
				: this.floorId.equals(location.floorId))) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setBuildingId(String buildingId) {
		this.buildingId = buildingId;
	}

	@Override
	public void setFloorId(String floorId) {
		this.floorId = floorId;
	}

	@Override
	public void setX(float x) {
		this.x = x;
	}

	@Override
	public void setY(float y) {
		this.y = y;
	}
}
