/*
 * Collects android Point objects for one area id in insertion order; getPoints returns the live
 * list, not a copy.
 */
package com.jalrovan.tdmap.map;

import android.graphics.Point;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Json points data model.
 * 
 */
public final class AreaPoints
{
	private int areaId;
	private JSONObject json = null;
	private ArrayList points = null;
	/**
	 * Package-visible, starting at -1.
	 */
	int index = -1;

	/**
	 * 构造函数
	 */
	public AreaPoints(int areaid)
	{
		points = new ArrayList();
		this.areaId = areaid;
	}

	public final ArrayList getPoints()
	{
		return points;
	}

	public final void addPoint(Point p)
	{
		points.add(p);
	}
}
