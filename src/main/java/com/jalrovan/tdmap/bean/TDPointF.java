package com.jalrovan.tdmap.bean;

/**
 * A point in map units. Two points are equal when x and y are equal, so route planning can
 * compare them and look them up in lists.
 */
public class TDPointF {

    public float x;
    public float y;

    public TDPointF() {
    }

    public TDPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final void set(TDPointF p) {
        this.x = p.x;
        this.y = p.y;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TDPointF)) {
            return false;
        }
        TDPointF p = (TDPointF) o;
        return Float.compare(x, p.x) == 0 && Float.compare(y, p.y) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
    }

    @Override
    public String toString() {
        return "TDPointF(" + x + ", " + y + ")";
    }
}
