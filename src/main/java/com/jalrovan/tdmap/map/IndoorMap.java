/*
 * Holds the state of one floor's indoor map: the bound SVG, the full and visible map rectangles,
 * the on-screen viewport and scale, the tapped and focused places, and a route of markers for the
 * moving dot. bind looks up the floor, copies floor POI data into SVG areas and calls resetMap,
 * which sets the bounds and runs updateScale; zoomAt later replaces currentBounds and runs
 * updateScale again. Taps go through findPoi, which samples a pixel colour from a small render to
 * pick an SVG area. calculatePath builds pathPoints, and callers walk them with currentPathPoint,
 * nextPathPoint and isPathFinished.
 */
package com.jalrovan.tdmap.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.jalrovan.tdmap.bean.Building;
import com.jalrovan.tdmap.bean.Floor;
import com.jalrovan.tdmap.bean.Poi;
import com.jalrovan.tdmap.bean.TDPointF;
import com.jalrovan.tdmap.bean.location.Location;
import com.jalrovan.tdmap.bean.location.LocationDefaults;
import com.jalrovan.tdmap.bean.route.Marker;
import com.jalrovan.tdmap.config.AppConfig;
import com.jalrovan.tdmap.svg.Area;
import com.jalrovan.tdmap.svg.SVG;
import com.jalrovan.tdmap.utils.CanvasUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class IndoorMap {
    private static final String TAG = IndoorMap.class.getSimpleName();

    private Location location;
    private Floor floor;
    private SVG svg;
    private Rect viewRect;
    private float zoom; // 屏幕上的大格子放大多少倍。是地图缩放计算的参数
    /**
     * Set to 0 by bind and changed only through setMode.
     */
    private int mode = 0;

    private RectF svgBounds; // 完整的地图的大小
    private RectF currentBounds; // 当前显示的地图的坐标
    private Rect screenRect; // 允许显示地图的区域

    private Marker[] pathPoints; // 路径
    private Poi focusPoi; // 我要去的地方
    private Poi tapPoi; // 点到的地方
    private int pathIndex; // 路径索引
    /**
     * Milliseconds between route steps; resetMap sets it to 1000 and calculatePath recomputes it
     * in stepwise mode.
     */
    private int stepDuration; // 每一步的间隔
    private LocationDefaults routeInfo;

    public IndoorMap() {
        // With a null SVG, the bounds are null and zoom is 0, so most methods return early or give
        // defaults until bind is called.
        resetMap(null, 0, 0);
    }

    /**
     * Both branches clear tap and route state, so rebinding drops any route in progress; focusPoi
     * is not cleared here.
     */
    private void resetMap(SVG svg, int viewWidth, int viewHeight) {
        this.svg = svg;
        if (svg != null) {
            RectF b = svg.getBounds();
            // new RectF copies the SVG's rectangle, so svgBounds and currentBounds never share an
            // object with it or with each other.
            this.svgBounds = new RectF(b);
            this.currentBounds = new RectF(b);
            this.screenRect = new Rect(0, 0, viewWidth, viewHeight);
            // updateScale refreshes viewRect only when the fit scale differs from the stored zoom.
            this.updateScale(this.screenRect.width(), this.screenRect.height());// 更新viewRect和zoom
        } else {
            this.svgBounds = null;
            this.currentBounds = null;
            this.viewRect = null;
            this.screenRect = null;
            this.zoom = 0;
        }
        this.tapPoi = null;
        this.routeInfo = null;
        this.pathPoints = null;
        this.pathIndex = 0;
        this.stepDuration = 1000;
    }

    /**
     * Renders the visible map into a width x height bitmap: the picture is drawn into the
     * rectangle MapHelper.toScreenRect derives from currentBounds and the full SVG bounds, and
     * clipping keeps only what lands inside the bitmap. Returns null when no SVG is bound or
     * drawing throws.
     */
    private Bitmap renderBitmap(int width, int height) {
        Bitmap result = null;
        if (svg != null) {
            try {
                Rect r2 = new Rect(0, 0, width, height); // 可显示地图的矩形框
                Bitmap bitmap = Bitmap.createBitmap(r2.width(),
                        r2.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = CanvasUtil.createCanvas(bitmap);

                // 现在正在显示的屏幕，在可显示区域框里的矩形框
                Rect vr = MapHelper.toScreenRect(currentBounds,
                        r2, getSvgBounds());

                canvas.clipRect(r2);
                canvas.drawPicture(svg.getPicture(), vr);
                result = bitmap;
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Renders the whole map to fit within 120 pixels on its longer side, keeping its aspect ratio.
     * For bounds of 600x300 the ratios are 0.2 and 0.4; the smaller, 0.2, is used, giving a 120x60
     * bitmap.
     */
    private Bitmap renderThumbnail() {
        Bitmap result = null;
        if (svg != null) {
            try {
                int maxThumbnailSize = 120;
                RectF b = com.jalrovan.tdmap.map.IndoorMap.this.getSvgBounds();
                float xRatio = maxThumbnailSize / b.width();
                float yRatio = maxThumbnailSize / b.height();
                float ts = xRatio > yRatio ? yRatio : xRatio;
                Rect r = new Rect(0, 0, Math.round(b.width() * ts),
                        Math.round(b.height() * ts));
                Bitmap bitmap = Bitmap.createBitmap(r.width(), r.height(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = CanvasUtil.createCanvas(bitmap);
                canvas.drawPicture(this.svg.getPicture(), r);
                result = bitmap;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Full map width over visible width: 1 when the whole width is shown, 2 when half is visible,
     * 0 when unbound.
     */
    public final float getZoomRatio() {
        return svg == null ? 0 : svgBounds.width()
                / currentBounds.width();
    }

    /**
     * @param target 地图上的点
     * @param pointOnScreen 地图在屏幕的点
     */
    public final Poi findPoi(TDPointF target, Point pointOnScreen) {

        // Starts as a bare POI at the tapped map point; it is returned as is when no floor is
        // bound, no thumbnail could be drawn, or no area matches.
        Poi poi = new Poi(location);

        poi.setX(target.x);
        poi.setY(target.y);
        if (this.floor != null) {
            Bitmap thumbnail = null;
            int imgRX = 0;
            int imgRY = 0;
            // Inside the viewport, the visible map is rendered at one tenth of the viewport size
            // and the tap offset is scaled by the same 0.1; a tap 250,130 pixels from the
            // viewport's top-left samples pixel 25,13.
            if (this.viewRect.contains(pointOnScreen.x, pointOnScreen.y)) {
                imgRX = Math.round((pointOnScreen.x - this.viewRect.left) * 0.1f);
                imgRY = Math.round((pointOnScreen.y - this.viewRect.top) * 0.1f);
                thumbnail = renderBitmap(Math.round(this.viewRect
                                .width() * 0.1f), Math.round(this.viewRect
                                .height() * 0.1f));
            } else {
                // Otherwise the whole-map thumbnail is used and the map point is scaled by
                // thumbnail width over map width; with a 600-wide map and a 120-wide thumbnail,
                // x=300 samples pixel 60.
                thumbnail = renderThumbnail();
                if (thumbnail != null) {
                    float ratio = thumbnail.getWidth() / this.svgBounds.width();
                    imgRX = Math.round(target.x * ratio);
                    imgRY = Math.round(target.y * ratio);
                }
            }
            if (thumbnail != null) {
                // A sample at or past the right or bottom edge makes the method return null
                // instead of the bare POI.
                if (imgRX < thumbnail.getWidth() && imgRY < thumbnail.getHeight()) {
                    // The colour is read before recycle frees the bitmap's pixels; only the colour
                    // is needed afterwards.
                    int color = thumbnail.getPixel(imgRX, imgRY);
                    thumbnail.recycle();
                    ArrayList<Area> areas = this.svg.getAreas();
                    for (Area a : areas) {
                        // An area matches if its exact shape contains the point, or if its colour
                        // equals the sampled pixel and its bounds contain the point; the bounds
                        // test below must also pass, and the first match in list order wins.
                        if (a.exactContains(target) || (a.matchColor(color) && a.boundsContains(target))) {
                            if (a.bounds().contains(target.x, target.y)) {
                                HashMap<String, Poi> pois = floor
                                        .getPoisByMapAreaId();
                                // A floor POI registered for the area id is reused, so setting x
                                // and y below changes that shared POI; otherwise a new POI is
                                // built from the area's geometry and attributes.
                                if (pois.containsKey(a.getId())) {
                                    poi = pois.get(a.getId());
                                } else {
                                    poi = new Poi();
                                    poi.setFloor(floor);
                                    poi.setBounds(a.bounds());
                                    poi.setMapAreaId(a.getId());
                                    poi.setPath(a.getPath());
                                    poi.setBuildingId(a
                                            .getBuildingId());
                                    poi.setType(a.getType());
                                    poi.setName(a.getName());
                                }
                                poi.setX(target.x);
                                poi.setY(target.y);
                                break;
                            }
                        }
                    }
                } else {
                    thumbnail.recycle();
                    poi = null;
                }
            }
        }
        return poi;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Without a current marker, the dot is placed at f snapped to the map as a one-marker path;
     * otherwise a route is built from the current marker to f.
     */
    public final void calculatePath(TDPointF f) {
        if (svg != null) {
            Marker current = currentPathPoint();
            if (current == null) {
                //自己是小蓝点
                current = new Marker();
                current.setPoint(svg.getMap().snapPoint(f.x, f.y)); //现在的位置
                current.setHeading(0f);
                this.pathPoints = new Marker[]{current};
                this.pathIndex = 0;
            } else {
                //自己是真蓝点
                TDPointF from = current.getPoint();
                // The low four bits of AppConfig.retries pick the mode: 0 jumps straight along
                // routeEndpoints, anything else walks sampleRoute step by step.
                int type = AppConfig.retries & 0xF;
                if (type == 0) {
                    this.pathPoints = svg.getMap().routeEndpoints(from.x,
                            from.y, f.x, f.y);
                    // Pointing at the last marker makes the dot jump straight to the destination,
                    // and isPathFinished is true at once.
                    this.pathIndex = this.pathPoints.length - 1;
                } else {
                    this.pathPoints = svg.getMap().sampleRoute(
                            from.x,
                            from.y,
                            f.x,
                            f.y,
                            AppConfig.ratio);
                    this.pathIndex = 0;
                    // Steps are markers minus one, kept at least 1 so a null, empty or one-marker
                    // path never divides by zero.
                    int stepCount = this.pathPoints == null ? 1
                            : this.pathPoints.length - 1;
                    if (stepCount <= 0)
                        stepCount = 1;
                    //延迟时间（毫秒） = 配置的时间（毫秒）/ 需要走的步数（步） 向上取整---大概每步的时间间隔
                    this.stepDuration = (int) Math.ceil(AppConfig.timeout
                            / stepCount);
                    // AppConfig.interval is the lower limit, so long routes are never stepped
                    // faster than that.
                    if (this.stepDuration < AppConfig.interval) {
                        this.stepDuration = AppConfig.interval;
                    }
                }
            }
        }
    }

    /**
     * Sets the state that touchFocus, longPressFocus and isOtherFloor read, so it has to run
     * before them; when location is not null, building must not be null either.
     */
    public final void bind(SVG svg, Location location, Building building,
                           int viewWidth, int viewHeight) {
        this.location = new Location(location);
        if (location != null) {
            this.floor = building.getFloor(location.getFloorId());
        } else {
            floor = null;
        }
        this.resetMap(svg, viewWidth, viewHeight); //显示本层地图

        if (this.floor != null && this.svg != null) {
            String folder = this.floor.getId();
            HashMap<String, Poi> pois = this.floor.getPoisByMapAreaId();
            ArrayList<Area> areas = this.svg.getAreas();
            for (Area a : areas) {
                if (pois.containsKey(a.getId())) {
                    // A failure on one POI is caught so the remaining areas are still updated.
                    try {
                        Poi poi = pois.get(a.getId());
                        a.setBuildingId(poi.getBuildingId());
                        a.setName(poi.getName());
                        // With floor F1 and building B2 this gives buildid/F1/B2.png.
                        String fmt = "%s/%s/%s.png";
                        a.setLogoFileName(String.format(fmt,
                                "buildid", folder,
                                poi.getBuildingId()));
                        poi.setBounds(a.bounds());
                        poi.setPath(a.getPath());
                        // The type goes from area to POI only when the POI has none; otherwise the
                        // POI's type replaces the area's.
                        if (poi.getType() == Poi.TPoiType.none) {
                            poi.setType(a.getType());
                        } else {
                            a.setType(poi.getType());
                        }
                    } catch (Exception ex) {
                        // 更新某个Poi的Path异常
                    }
                }
            }
        }

        // Every bind puts the mode back to 0.
        this.mode = 0;
    }

    public final boolean zoomAt(float newZoomRatio, Point anchorLocal,
                                TDPointF anchorReal) {
        boolean result = false;
        if (svg != null) {
            // Ratios below 1 become 1, so the map is never zoomed out past its full width.
            if (newZoomRatio < 1.0f)
                newZoomRatio = 1;
            // With no screen anchor, the viewport centre is used, and with no map anchor, the map
            // point under that screen point.
            if (anchorLocal == null) {
                anchorLocal = new Point(this.viewRect.centerX(),
                        this.viewRect.centerY());
            }
            //至少是本局地图的中心
            TDPointF anchor = anchorReal == null ? MapHelper
                    .toMapPoint(this.currentBounds, this.viewRect,
                            anchorLocal) : anchorReal;
            // A null or empty rectangle leaves currentBounds unchanged and makes the method return
            // false.
            RectF b = MapHelper.computeVisibleRect(this.svgBounds,
                    this.screenRect, newZoomRatio, anchor, anchorLocal);
            if (b != null && b.width() > 0 && b.height() > 0) {
                this.currentBounds = b;
                updateScale(this.screenRect.width(),
                        this.screenRect.height());
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns true only when the fit scale changes; only then is viewRect recomputed, and an equal
     * scale keeps the previous viewport.
     */
    public final boolean updateScale(int viewWidth, int viewHeight) {
        boolean result = false;
        if (svg != null) {
            //每个大格子（整数格子）显示多少像素
            float scale = MapHelper
                    .getFitScale(this.currentBounds.width(), this.currentBounds
                                    .height(), viewWidth, viewHeight);
            if (this.zoom != scale) {
                this.zoom = scale;
                this.viewRect = MapHelper.computeViewport(this.currentBounds,
                        this.zoom, viewWidth, viewHeight);
                result = true;
            }
        }
        return result;
    }

    public final boolean isOtherFloor(String targetFloorId) {
        // A null floor here throws NullPointerException.
        return !this.floor.getId().equals(targetFloorId);
    }

    /**
     * Acts only after bind has set a location; a null argument or a tap outside the viewport
     * clears tapPoi, and the SVG highlight then follows tapPoi's area id or is cleared.
     */
    public final void touchFocus(TDPointF target, Point screenPos) {
        if (this.location != null) {
            if (target != null && screenPos != null && this.viewRect.contains(screenPos.x, screenPos.y)) {
                this.tapPoi = this.findPoi(target, screenPos);
            } else {
                this.tapPoi = null;
            }
            if (this.tapPoi == null) {
                this.svg.clearFocus();
            } else {
                this.svg
                        .setFocusById(new String[]{this.tapPoi.getMapAreaId()});
            }
        }
    }

    public final boolean isPathFinished() {
        // An empty array also counts as finished, since any index is at least -1.
        return this.pathPoints == null
                || this.pathIndex >= (this.pathPoints.length - 1);
    }

    /*
     * 真蓝点的现在位置
     */
    public final Marker currentPathPoint() {
        Marker current = null;
        if (this.pathPoints != null && this.pathPoints.length > 0) {
            // An index pushed past the end by nextPathPoint is pulled back to the last marker, so
            // further calls keep returning the destination.
            if (this.pathIndex >= this.pathPoints.length) {
                this.pathIndex = this.pathPoints.length - 1;
            }
            current = this.pathPoints[this.pathIndex];
        }
        return current;
    }

    /**
     * Like touchFocus, but writes focusPoi; both share one SVG focus, so the call that runs last
     * sets the highlight.
     */
    public final void longPressFocus(TDPointF target, Point screenPos) {
        if (location != null) {
            if (target != null && screenPos != null && viewRect.contains(screenPos.x, screenPos.y)) {
                this.focusPoi = this.findPoi(target, screenPos);
            } else {
                this.focusPoi = null;
            }
            if (this.focusPoi == null) {
                this.svg.clearFocus();
            } else {
                this.svg.setFocusById(new String[]{this.focusPoi.getMapAreaId()});
            }
        }
    }

    public final void nextPathPoint() {
        // No bounds check here; currentPathPoint clamps the index when it is read.
        ++this.pathIndex;
    }

    public final SVG getSvg() {
        return this.svg;
    }

    public final Floor getFloor() {
        return this.floor;
    }

    public final int getMode() {
        return this.mode;
    }

    public final RectF getCurrentBounds() {
        return this.currentBounds;
    }

    public final RectF getSvgBounds() {
        // When unbound, callers get a zero-size rectangle instead of null.
        return this.svgBounds == null ? new RectF() : this.svgBounds;
    }

    public final float getZoom() {
        return zoom;
    }

    public final Poi getFocusPoi() {
        return focusPoi;
    }

    public final Rect getViewRect() {
        return viewRect;
    }
}
