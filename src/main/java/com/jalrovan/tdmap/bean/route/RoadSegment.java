/*
 * Road piece between two nodes with a two-way flag. Its length is computed once, at construction,
 * with MapHelper.distance; Node exposes no setters for its coordinates, so that length does not go
 * stale.
 */
package com.jalrovan.tdmap.bean.route;

import com.jalrovan.tdmap.map.MapHelper;

public final class RoadSegment {

	private Node start;
	private Node end;

	private boolean twoWay;
	private float length;

	public RoadSegment(Node start, Node end, boolean twoWay) {
		this.start = start;
		this.end = end;
		this.twoWay = twoWay;
		length = MapHelper.distance(start.getX(), start.getY(), this.end.getX(), this.end.getY());
	}

	public final Node getStart() {
		return start;
	}

	public final boolean hasEndpoint(float x, float y) {
		// Exact float match against either endpoint, checking the end node first.
		return (((end.getX() == x) && (end.getY() == y)) || ((start.getX() == x) && (start.getY() == y)));
	}

	public final Node getEnd() {
		return end;
	}

	public final float getLength() {
		return length;
	}

	public final boolean isTwoWay() {
		return twoWay;
	}
}
