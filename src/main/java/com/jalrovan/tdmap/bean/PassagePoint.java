package com.jalrovan.tdmap.bean;

/**
 * One floor's end of a vertical passage (elevator, stair, escalator). The id is
 * "<floor>_<name>": ends with the same name belong to the same passage.
 */
public class PassagePoint {

    private String conType;
    private String floorNo;
    private TDPointF position;
    private String passageKey;

    public PassagePoint(String conType, String floorNo, TDPointF position, String passageKey) {
        this.conType = conType;
        this.floorNo = floorNo;
        this.position = position;
        this.passageKey = passageKey;
    }

    public final String getPassageKey() {
        return passageKey;
    }

    public final String getFloorNo() {
        return floorNo;
    }

    public final TDPointF getPosition() {
        return position;
    }
}
