/*
 * Contract for painting one Area onto a Canvas: its name at a point, its name or logo inside a
 * viewport, and its focus, highlight and icon states.
 */
package com.jalrovan.tdmap.map.interfaces;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.jalrovan.tdmap.svg.Area;

public interface IAreaDrawer {

    void drawName(Canvas canvas, Area area, Point pt);

    void drawNameOrLogo(Canvas canvas, Area area, Rect viewport);

    void drawFocus(Canvas canvas, Area area);

    void drawHighlight(Canvas canvas, Area area);

    void drawCommenIcon(Canvas c, Area area);

}
