/*
 * Carries the points and links lists and a scale used for path planning.
 */
package com.jalrovan.tdmap.bean;

import java.util.ArrayList;

/**
 * 地图路径数据
 */
public class PathPlanData {

    private ArrayList points = new ArrayList();
    private ArrayList links = new ArrayList();
    /**
     * Stays 0 until setScale is called.
     */
    private float scale = 0.0F;

    public final ArrayList getPoints() {
        return points;
    }

    public final void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Replaces the list reference; the getters return the stored list itself, not a copy.
     */
    public final void setPoints(ArrayList points) {
        this.points = points;
    }

    public final ArrayList getLinks() {
        return links;
    }

    public final void setLinks(ArrayList links) {
        this.links = links;
    }

    public final float getScale() {
        return scale;
    }
}
