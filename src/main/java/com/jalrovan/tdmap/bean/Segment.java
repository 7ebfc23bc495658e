/*
 * Immutable pair of start and end point ids naming one segment.
 */
package com.jalrovan.tdmap.bean;

public class Segment {

    private String startPointId;
    private String endPointId;

    /**
     * Ids are kept as given, null included; there are no setters.
     */
    public Segment(String startPointId, String endPointId) {
        super();
        this.startPointId = startPointId;
        this.endPointId = endPointId;
    }

    public final String getStartPointId() {
        return startPointId;
    }

    public final String getEndPointId() {
        return endPointId;
    }

    @Override
    public String toString() {
        return "Segment{" +
                "startPointId='" + startPointId + '\'' +
                ", endPointId='" + endPointId + '\'' +
                '}';
    }
}
