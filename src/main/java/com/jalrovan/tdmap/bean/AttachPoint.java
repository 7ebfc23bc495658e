/*
 * Holds a point's x and y, the Path it attaches to and an end-point flag; only toString reads
 * them.
 */
package com.jalrovan.tdmap.bean;

public class AttachPoint {

    private float x;
    private float y;

    private Path path = new Path();
    private boolean isEndPoint = false;

    @Override
    public String toString() {
        return "AttachPoint [x=" + x + ""+y+", path=" + path
                + ", isEndPoint=" + isEndPoint + "]";
    }


}
