/*
 * Holds one path record: id, angle, floor, two vertex coordinate arrays, two link index arrays and
 * a length.
 */
package com.jalrovan.tdmap.bean;

import java.util.Arrays;

public class Path {

    private int id;
    private double angle;
    private String floor;
    private float[] iVertex;
    private float[] jVertex;
    private int[] iLink;
    private int[] jLink;

    private double length;

    /**
     * Returns the stored array itself, not a copy, so writes through it change this Path.
     */
    public final float[] getIVertex() {
        return iVertex;
    }

    public final float[] getJVertex() {
        return jVertex;
    }

    @Override
    public String toString() {
        return "Path{" +
                "id=" + id +
                ", angle=" + angle +
                ", floor='" + floor + '\'' +
                ", iVertex=" + Arrays.toString(iVertex) +
                ", jVertex=" + Arrays.toString(jVertex) +
                ", iLink=" + Arrays.toString(iLink) +
                ", jLink=" + Arrays.toString(jLink) +
                ", length=" + length +
                '}';
    }
}
