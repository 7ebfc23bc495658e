/*
 * Holds one parsed map drawing together with its list of Area objects and a TopologyGraph. Each
 * selection method walks the whole list and turns every area's focus or highlight flag on or off,
 * so each call replaces the previous selection. getPicture lazily records a second Picture in
 * which each area is filled with its unique colour, for picking areas by colour. release drops the
 * list, both pictures, the cache and the graph, then requests garbage collection; after that the
 * null checks turn the selection methods into no-ops.
 */
package com.jalrovan.tdmap.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;

import com.jalrovan.tdmap.bean.Poi;
import com.jalrovan.tdmap.map.TopologyGraph;
import com.jalrovan.tdmap.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SVG {
    private android.graphics.Picture drawing, picture;
    private RectF bounds;
    /**
     * Raw list of Area objects; every cast below depends on that.
     */
    ArrayList areas = new ArrayList();
    private RectF visibleBounds = null;
    HashMap cache;
    TopologyGraph map;

    public SVG(Picture picture, RectF bounds) {
        // The constructor's picture is kept as "drawing"; "picture" is built lazily by getPicture.
        this.drawing = picture;
        this.bounds = bounds;
    }

    public final TopologyGraph getMap() {
        return map;
    }

    final void setVisibleBounds(RectF bounds) {
        this.visibleBounds = bounds;
    }

    /**
     * Appends without removing duplicates; areas added after getPicture has run do not appear in
     * the cached picture.
     */
    final void addAreas(ArrayList areas) {
        this.areas.addAll(areas);
    }

    public final void setFocusByType(Poi.TPoiType[] types) {
        if (areas != null) {
            for (Iterator tmp = areas.iterator(); tmp.hasNext(); ) {
                Area area = (Area) tmp.next();
                // An area is focused when its type is found in the array (index 0 or higher) and
                // unfocused otherwise.
                if (ArrayUtils.indexOf(types, area.getType()) >= 0) {
                    area.setFocusState(true);
                } else {
                    area.setFocusState(false);
                }
            }
        }
    }

    public final void setFocusById(String[] ids) {
        if (areas != null) {
            for (Iterator tmp = areas.iterator(); tmp.hasNext(); ) {
                Area area = (Area) tmp.next();
                if (ArrayUtils.indexOf(ids, area.getId()) >= 0) {
                    area.setFocusState(true);
                } else {
                    area.setFocusState(false);
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy; it is null after release.
     */
    public final ArrayList getAreas() {
        return areas;
    }

    public final void setHighlightById(String[] ids) {
        if (areas != null) {
            for (Iterator tmp = areas.iterator(); tmp.hasNext(); ) {
                Area area = (Area) tmp.next();
                if (ArrayUtils.indexOf(ids, area.getId()) >= 0) {
                    area.setHighlightState(true);
                } else {
                    area.setHighlightState(false);
                }
            }
        }
    }

    public final Picture getDrawing() {
        return drawing;
    }

    public final Picture getPicture() {
        if (picture == null) {
            picture = new Picture();
            // The recording uses the original drawing's width and height so that colour pixels
            // line up with it.
            Canvas canvas = picture
                    .beginRecording(drawing.getWidth(),
                            drawing.getHeight());
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            // Areas are filled in list order, so where outlines overlap, the later area's colour
            // wins.
            for (Iterator tmp = areas.iterator(); tmp.hasNext(); ) {
                Area area = (Area) tmp.next();
                // The alpha change is saved back into the area, so later matchColor calls compare
                // against the opaque colour.
                area.setUniqueColor(area.getUniqueColor() | 0xff000000);
                paint.setColor(area.getUniqueColor());
                canvas.drawPath(area.getPath(), paint);
            }
        }
        return picture;
    }

    public final RectF getBounds() {
        return bounds;
    }

    public final void clearFocus() {
        if (areas != null) {
            Area area;
            // The body fetches the next area and the update clause then clears its flag, so every
            // area ends up unfocused.
            for (Iterator iterator = areas.iterator(); iterator.hasNext(); area
                    .setFocusState(false))
                area = (Area) iterator.next();

        }
    }

    public final void clearHighlight() {
        if (areas != null) {
            Area area;
            for (Iterator iterator = areas.iterator(); iterator.hasNext(); area
                    .setHighlightState(false))
                area = (Area) iterator.next();

        }
    }

    public final void release() {
        if (this.cache != null) {
            this.cache.clear();
            this.cache = null;
        }
        if (areas != null) {
            areas.clear();
            areas = null;
        }
        drawing = null;
        picture = null;
        if (map != null) {
            map.clear();
            map = null;
        }
        System.gc();
    }
}
