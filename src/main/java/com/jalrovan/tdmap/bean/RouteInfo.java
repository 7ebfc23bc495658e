/*
 * Groups a route's segment map and vertex map.
 */
package com.jalrovan.tdmap.bean;

import java.util.HashMap;

public class RouteInfo {

    /**
     * Both maps stay null until their setters run; none is created here.
     */
    private HashMap segments;
    private HashMap vertices;

    public final HashMap getSegments() {
        return segments;
    }

    public final void setSegments(HashMap segments) {
        this.segments = segments;
    }


    public final HashMap getVertices() {
        return vertices;
    }

    public final void setVertices(HashMap vertices) {
        this.vertices = vertices;
    }

}
