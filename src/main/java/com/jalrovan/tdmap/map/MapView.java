/*
 * Displays an indoor building map on a SurfaceView and plans walking routes over it. Loading is a
 * small state machine: loadBuilding and loadMap call transitionTo(EPrepare), and loadResources
 * reads the building JSON, the common icon sheet, the route graph and the passage list from a file
 * cache or over HTTP. Results come back through onHttpTaskSuccess or as messages to mainHandler,
 * until ELoadingMapSvg fetches the floor SVG and EMapSvgReady binds it to mapRenderer and sets
 * mapReady. InnerTouchListener feeds a pinch detector and a GestureDetector that pan through
 * moveMapBy and zoom through zoom, while AnimateThread runs fling and route-following steps on one
 * worker thread. The searchShortestPath methods walk routeInfo's per-floor vertex and segment
 * graph, join floors through mPassageInfo, and return JSON arrays of "x,y" point strings per
 * floor.
 */
package com.jalrovan.tdmap.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.jalrovan.tdmap.base.SurfaceViewEx;
import com.jalrovan.tdmap.bean.Building;
import com.jalrovan.tdmap.bean.Floor;
import com.jalrovan.tdmap.bean.PassagePoint;
import com.jalrovan.tdmap.bean.Path;
import com.jalrovan.tdmap.bean.PathPlanData;
import com.jalrovan.tdmap.bean.Poi;
import com.jalrovan.tdmap.bean.RouteInfo;
import com.jalrovan.tdmap.bean.Segment;
import com.jalrovan.tdmap.bean.TDPointF;
import com.jalrovan.tdmap.bean.Vertex;
import com.jalrovan.tdmap.bean.location.Location;
import com.jalrovan.tdmap.bean.route.RouteAction;
import com.jalrovan.tdmap.config.AppConfig;
import com.jalrovan.tdmap.config.AppContext;
import com.jalrovan.tdmap.httpBase.HttpTaskParams;
import com.jalrovan.tdmap.httpBase.HttpTaskResponse;
import com.jalrovan.tdmap.map.gesture.ZoomGestureDetector;
import com.jalrovan.tdmap.map.interfaces.IAreaDrawer;
import com.jalrovan.tdmap.map.interfaces.OnMapChangedListener;
import com.jalrovan.tdmap.map.interfaces.OnMapLoadListener;
import com.jalrovan.tdmap.map.interfaces.OnPoiChangedListener;
import com.jalrovan.tdmap.map.interfaces.OnZoomChangedListener;
import com.jalrovan.tdmap.parser.MapDataParser;
import com.jalrovan.tdmap.response.FloorJsonResponse;
import com.jalrovan.tdmap.response.JsonArrayResponse;
import com.jalrovan.tdmap.response.SimpleJsonObjectResponse;
import com.jalrovan.tdmap.response.StringStreamResponse;
import com.jalrovan.tdmap.svg.Area;
import com.jalrovan.tdmap.svg.SVG;
import com.jalrovan.tdmap.svg.SVGCache;
import com.jalrovan.tdmap.svg.SVGLoader;
import com.jalrovan.tdmap.utils.AppUtil;
import com.jalrovan.tdmap.utils.CachePaths;
import com.jalrovan.tdmap.utils.EmptyStringUtil;
import com.jalrovan.tdmap.utils.FileUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapView extends SurfaceViewEx implements SensorEventListener {

    private static final String TAG = MapView.class.getSimpleName();
    /**
     * Five minutes in milliseconds. isCacheExpired compares the age of a cached file's SVGCache
     * stamp with this value, so a stamp written at time t counts as stale from t + 300000 ms on,
     * and only while the network is available.
     */
    private static final long CACHE_EXPIRE_MS = 300000;

    // 网络请求ID
    private static final int KHttpWhatGetBuildingJson = 0;
    /**
     * These request ids, together with KHttpWhatGetBuildingJson at 0, double as indexes into the
     * error table in onHttpTaskFailed. Each id must therefore keep the position of its TMapError
     * there: 1 map SVG, 2 common icons, 3 route graph, 4 passages.
     */
    private static final int KHttpWhatGetSVG = 1;
    private static final int KHttpWhatGetCommenIconSvg = 2;
    private static final int KHttpWhatGetPathJson = 3;
    private static final int KHttpWhatGetPassageJson = 4;

    // mainHandler消息
    private static final int KHttpWhatMapSVGReady = 0;
    /**
     * Message codes for mainHandler, together with KHttpWhatMapSVGReady at 0. handleMessage turns
     * each code into a transitionTo call, which lets background threads and AsyncTask hand a state
     * change back to the handler's thread.
     */
    private static final int KHttpWhatErrorState = 1;
    private static final int KHttpWhatLoadMapSvg = 2;

    // 缓存时间戳的键
    private static final String KBuildingJsonKey = "interval_building_json";
    /**
     * Keys of the SVGCache timestamps that isCacheExpired reads and onHttpTaskSuccess writes after
     * saving a download. The map SVG key gets svgFileName appended, so each floor file has a stamp
     * of its own.
     */
    private static final String KCommonIconKey = "interval_commen_icon";
    private static final String KAdsorbJsonKey = "interval_adsorb";
    private static final String KPassageJsonKey = "interval_passage_json";
    private static final String KMapSVGTimeStamp = "interval_map_svg";

    /**
     * Public and static, so a new value applies to every request built afterwards by any MapView.
     * Each URL is this prefix followed by one of the path pieces below.
     */
    public static String KHttpBaseUrl = "http://203.0.113.10:8080/TDMAP/";
    /**
     * Example: the building JSON for building id B7 is requested from KHttpBaseUrl +
     * "services/GetPOIService?buildingid=" + "B7", and its route graph from KHttpBaseUrl +
     * "map/B7.json".
     */
    private static final String KSvgDirSuffix = "map/";
    private static final String KCommonIconSvg = "map/common.svg";
    private static final String KHttpMidPathJson = "map/";
    private static final String KHttpAfterPathJson = ".json";
    private static final String KHttpMidPassageJson = "services/GetConnectService?buildingid=";
    private static final String KHttpMidBuildingJSon = "services/GetPOIService?buildingid=";

    // 动画类型: 路线漫游
    private static final int ANIMATE_ROUTING = 256;
    // 绘制模式标志位
    private static final int MODE_ROUTING = 0x1;
    /**
     * Bits in mapRenderer's mode word. MODE_SCROLL_MAP is set while the user drags and cleared
     * five seconds after the last drag, and innerAdjustMapForRoutePoint does nothing while it is
     * set. setMapPoint starts routing only when MODE_ROUTING is set. ANIMATE_ROUTING is an
     * animation type for AnimateThread, not a mode bit.
     */
    private static final int MODE_SCROLL_MAP = 0x10;

    /**
     * Joined as buildingId + separator + floor id + SVG_SUFFIX to name a floor's SVG, both in the
     * file cache and on the server.
     */
    private final String separator = "_";
    private final String SVG_SUFFIX = ".svg";
    /**
     * Static, so one icon table is shared by every MapView. loadCommenIcons fills it with a
     * Picture per icon id, from a background thread when the icon sheet comes from the cache.
     */
    private static HashMap commenIconMap = new HashMap();
    private String buildingId;
    /**
     * Null until a floor is requested, and reset to null by setBuildingId when the building
     * changes. loadMap reloads only when the requested id differs from it.
     */
    private String floorId;
    // SVG地图
    private SVG mapSvg;
    private Building building;
    /**
     * Set by the ELoadingMapSvg transition before any load starts. It is then read by
     * LoadSvgCacheTask, by the download handler to save the file, and to build the per-floor
     * timestamp key.
     */
    private String svgFileName = "";
    private Location location;
    // 用于绘制地图的类
    IndoorMap mapRenderer;
    private AnimateThread animateThread;
    // 当前定位点icon
    private Bitmap locationIcon;
    // 不进行吸附的定位点icon
    private Bitmap noAbsorbLocationIcon;
    // 指南针图片
    private Bitmap compassIcon;
    // 指南针与北夹角初始值
    private float compassOffset = 0;
    /**
     * Written by onSensorChanged and read by draw, which rotates the location icon by mapRotation
     * minus 90 degrees.
     */
    private float mapRotation = 0;

    /**
     * Holds a POI id across loading. EMapSvgReady applies it through setPoiFocusById once the
     * renderer is bound, then clears it.
     */
    private String focusPoiId = null;

    private OnMapChangedListener mapChangedListener = null;
    private OnPoiChangedListener poiChangedListener = null;
    private OnMapLoadListener mapLoadListener = null;
    /**
     * At most one cache read runs at a time: ELoadingMapSvg cancels a task that has not finished
     * before it creates the next one.
     */
    private LoadSvgCacheTask loadSvgTask;
    /**
     * Decides which half of loadResources runs: the building JSON first, then icons, route graph
     * and passages.
     */
    private boolean buildingLoaded = false;
    /**
     * Set just before each move to EError, then passed to OnMapLoadListener.onMapError.
     */
    OnMapLoadListener.TMapError loadError = OnMapLoadListener.TMapError.ENone;
    /**
     * Both maps are keyed by floor id and hold String[] values. setClickPoiOnScreen matches the
     * focused POI's name and id against the arrays of the current floor.
     */
    private HashMap highlightedNamesByFloor = new HashMap();
    private HashMap highlightedIdsByFloor = new HashMap();
    /**
     * Once true, loadResources skips the icon, route and passage loading and goes straight to the
     * floor SVG. parseBuilding clears it for a new building.
     */
    boolean commenIconLoaded = false;

    /**
     * Gate for gestures, animation steps and most public calls. It is false from the start of
     * ELoadingMapSvg until the EMapSvgReady transition.
     */
    private boolean mapReady;
    // 是否处于Pending状态
    private boolean hasPendingLocation = false;
    // 待更新Location
    private Location pendingLocation = null;
    // 待更新Location是否为不吸附点
    private boolean pendingNoAbsorb = false;
    /**
     * Location on the displayed floor. draw shows it with locationIcon only while its floor id
     * equals floorId.
     */
    private Location unfloorLocation = null;
    // 不进行吸附的定位点
    private Location noAbsorbLocation = null;
    private SensorManager sensorManager;
    /**
     * Also serves as the monitor for the rotation update in onSensorChanged.
     */
    private Sensor orientationSensor;
    private Paint textPaint;
    private IAreaDrawer areaDrawer;
    private SurfaceHolder surfaceHolder;
    /**
     * Created in surfaceCreated and stopped in surfaceDestroyed, so a new thread runs for each
     * surface lifetime.
     */
    private MapDrawThread renderThread;
    /**
     * True only between surfaceCreated and surfaceDestroyed.
     */
    protected boolean drawOk = false;
    /**
     * Optional external listener. When it is set, InnerGestureListener forwards double tap, down,
     * long press, show press and single tap to it; fling and scroll are always handled here.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener;

    /**
     * Created in init with the no-argument Handler constructor, so it runs messages on the looper
     * of the thread that ran init.
     */
    Handler mainHandler;

    /**
     * transitionTo acts on EPrepare, ELoadingMapSvg, EMapSvgReady and EError; the other states
     * fall to its default case.
     */
    enum TMapState {
        EUnKnow, EPrepare, ELoadingMapSvg, EMapSvgReady, EError, EEnd
    }

    private Bitmap markBitmap;
    private TDPointF markPoint;
    /**
     * Set by mark for the displayed floor, and cleared by clearMark, which loadMap calls on every
     * request.
     */
    private boolean markVisible;

    /**
     * drawPathSegments draws these at the start, at a leg entered from another floor, at a leg
     * leaving the floor and at the end. All four must be set before a path is shown, because their
     * heights are read while drawing.
     */
    private Bitmap pathStartIcon;
    private Bitmap pathMiddleIcon;
    private Bitmap pathTurnIcon;
    private Bitmap pathEndIcon;

    private Paint pathPaint;
    private boolean pathVisible = false;
    /**
     * Per-floor legs of the route given to setPath, drawn by drawPathSegments while pathVisible is
     * true.
     */
    private PathData pathDrawer = null;

    private boolean allPathsVisible;
    /**
     * List of Path edges set by showAllPath; each is drawn as one straight dashed line.
     */
    private List allPaths;

    /**
     * Runs at most one animation on a worker thread. mCurrentAnimateType is a bit value for the
     * running kind: 1 for a fling, ANIMATE_ROUTING for route following, 0 when idle. mStopped is a
     * cooperative stop flag that the animation loops poll between steps. Both are read and written
     * from more than one thread.
     */
    class AnimateThread {
        private MapView mMapView;
        int mCurrentAnimateType = 0;
        volatile Thread mCurrentThread = null;
        volatile boolean mStopped;

        public AnimateThread(MapView mapView) {
            mMapView = mapView;
        }

        /**
         * Fling. The velocities are pixels per second, so vx * 50 / 1000 is the distance one 50 ms
         * step would cover: vx = 2000 gives vPhysX = 100. millis runs 950, 900 … 50, giving 19
         * steps, and the interpolator input falls from about 0.317 to 0.017. With 1 - (1 - t)²,
         * each step therefore shrinks from about 53 px to about 3 px. The sign is flipped because
         * fling velocity points with the finger, while moveToScreen takes scroll distances, which
         * point against it.
         */
        public void startDragging(final float vx, final float vy, final float dx,
                                  final float dy, final float ux, final float uy) {
            startThreadAnimating(1, new Runnable() {
                public void run() {
                    float thisInterval = 50;
                    float millis = 1000;
                    // vx -> vPhysX  ;  vy -> vPhysY
                    float vPhysX = (vx * thisInterval) / 1000;
                    float vPhysY = (vy * thisInterval) / 1000;
                    DecelerateInterpolator interpolate = new DecelerateInterpolator();

                    while (!mStopped) {
                        try {
                            millis -= thisInterval;
                            if (millis <= 0)
                                break;
                            float x_and_y = interpolate.getInterpolation(millis / 3000);

                            x_and_y *= -1;
                            // moveToScreen returns false when the map is not ready or did not
                            // move, for instance at a map edge or once a step shrinks below one
                            // pixel; the fling ends there.
                            if (!mMapView.moveToScreen(x_and_y * vPhysX, x_and_y * vPhysY))
                                return;

                            Thread.sleep((long) (thisInterval));
                        } catch (Exception e) {
                            mStopped = true;
                            return;
                        }
                    }
                }
            });
        }

        /**
         * calculatePath runs on the calling thread before any animation. delayTimes is the low
         * four bits of AppConfig.retries, 0 to 15 ms: retries 0x23 gives 3. With a delay, the
         * worker advances one route point per step and pans to follow it until stopped or the
         * route finishes, running at least one step. With 0, the map is adjusted once for the
         * current route point and nothing is advanced.
         */
        public void startRouting(TDPointF targetPoint) {
            mMapView.mapRenderer.calculatePath(targetPoint);
            final int delayTimes = AppConfig.retries & 0x000f;
            if (delayTimes > 0)
                startThreadAnimating(ANIMATE_ROUTING, new Runnable() {
                    public void run() {
                        do {
                            try {
                                mapRenderer.nextPathPoint();
                                innerAdjustMapForRoutePoint();
                                Thread.sleep(delayTimes);
                            } catch (final InterruptedException e) {
                                e.printStackTrace();
                            }
                        } while (!mStopped && !mapRenderer.isPathFinished());
                    }
                });
            else {
                mMapView.innerAdjustMapForRoutePoint();
            }
        }

        // 同步
        public Boolean stopAnimatingSync(int action) {
            Boolean ret = stopAnimating(action);
            if (ret) {
                Thread thread = mCurrentThread;
                if (thread != null) {
                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                    }
                }
            }
            return ret;
        }

        // 异步
        public Boolean stopAnimating(int action) {
            Boolean ret = (mCurrentAnimateType & action) != 0;
            if (ret) {
                mStopped = true;
            }
            return ret;
        }

        /**
         * While route following runs, only another routing request replaces it; any other request
         * is dropped. The old worker is stopped and joined before mStopped and the type are reset.
         * Its finally block writes mCurrentThread, mCurrentAnimateType and mStopped, and would
         * otherwise overwrite the new worker's state.
         */
        public void startThreadAnimating(int animateType, final Runnable runnable) {
            if (mCurrentAnimateType != ANIMATE_ROUTING || animateType == ANIMATE_ROUTING) {
                stopAnimatingSync(0xffff);
                mStopped = false;
                mCurrentAnimateType = animateType;
                mCurrentThread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            runnable.run();
                        } finally {
                            // Returns AnimateThread to idle however the animation ends, so the
                            // next startThreadAnimating and stopAnimating see no running type.
                            mCurrentThread = null;
                            mCurrentAnimateType = 0;
                            mStopped = true;
                        }
                    }
                }, "Animating Thread");
                mCurrentThread.start();
            }
        }
    }

    class InnerGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Clears only the scroll bit. onScroll reposts this on every event, so the bit drops five
         * seconds after the last scroll event and route following resumes then.
         */
        Runnable mStopScroll = new Runnable() {
            @Override
            public void run() {
                mapRenderer.setMode(mapRenderer.getMode() & ~MODE_SCROLL_MAP);
            }
        };
        InnerTouchListener mTouchListener;

        public InnerGestureListener(InnerTouchListener touchListener) {
            mTouchListener = touchListener;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Without an external listener, a double tap zooms in by a factor of two around the
            // tap point.
            if (gestureListener != null) {
                return gestureListener.onDoubleTap(e);
            } else {
                zoomIn(new Point((int) e.getX(), (int) e.getY()));
                return true;
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returns false unless an external listener claims the down event.
            if (gestureListener != null) {
                return gestureListener.onDown(e);
            } else {
                return false;
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The first MotionEvent can be null, so the fling starts only with both events and a
            // ready map. The event is reported as consumed either way.
            if (isMapReady() && animateThread != null && (e1 != null) && (e2 != null)) {
                animateThread.startDragging(
                        velocityX, velocityY,
                        e1.getX(), e1.getY(),
                        e2.getX(), e2.getY());
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press that arrives during a pinch is dropped, so zooming does not also pick a
            // POI.
            if (mTouchListener.ignoreGestureEvent()) {
                return;
            }

            if (gestureListener != null) {
                gestureListener.onLongPress(e);
            } else {
                // Rounded to the nearest pixel, then setPoiOnScreen focuses whatever POI lies
                // there.
                int x = Math.round(e.getX());
                int y = Math.round(e.getY());
                setPoiOnScreen(new Point(x, y));
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Removing the pending callback before reposting keeps a single timer, restarted by
            // each scroll event.
            removeCallbacks(mStopScroll);
            postDelayed(mStopScroll, 5000);

            // The scroll bit makes innerAdjustMapForRoutePoint leave the view alone while the user
            // pans during route following.
            mapRenderer.setMode(mapRenderer.getMode() | MODE_SCROLL_MAP);
            moveToScreen(distanceX, distanceY);
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            if (gestureListener != null) {
                gestureListener.onShowPress(e);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Without an external listener, a single tap is reported as consumed and does nothing
            // else.
            if (gestureListener != null) {
                return gestureListener.onSingleTapUp(e);
            }
            else
                return true;
        }
    }

    /**
     * Splits touch input between the pinch detector and the GestureDetector. One instance is
     * created in init and installed as the view's touch listener.
     */
    private class InnerTouchListener implements View.OnTouchListener {
        private GestureDetector mGestureDetctor;
        private ZoomGestureDetector mMultiTouchDetector;

        InnerTouchListener() {
            super();
            mGestureDetctor = new GestureDetector(getContext(), new InnerGestureListener(this));
            mMultiTouchDetector = new ZoomGestureDetector(new MyZoomListener());
        }

        /**
         * True during a pinch; InnerGestureListener uses it to ignore long presses.
         */
        public boolean ignoreGestureEvent() {
            return mMultiTouchDetector.isZooming();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!isMapReady()) {
                return false;
            }
            //终止自动漫游
            animateThread.stopAnimating(0xff);
            // Any touch first stops a fling, and the mask 0xff leaves route following running. The
            // pinch detector sees each event first. Because || short-circuits, the GestureDetector
            // receives nothing while the pinch detector consumes an event or a pinch is in
            // progress, which keeps a pinch from also scrolling. Before the map is ready, touches
            // are not handled at all.
            return mMultiTouchDetector.onTouchEvent(event)
                    || mMultiTouchDetector.isZooming()
                    || mGestureDetctor.onTouchEvent(event);
        }
    }

    /**
     * Loads the cached floor SVG off the main thread. doInBackground remembers the current mapSvg,
     * reads and parses the cached file and, on success, assigns the new SVG to mapSvg from the
     * background thread. onPostExecute then posts KHttpWhatMapSVGReady and releases the remembered
     * SVG. On failure, mapSvg is left as it was and ELoadMapSvgErr is reported.
     */
    private class LoadSvgCacheTask extends AsyncTask<Void, Void, Boolean> {

        private SVG mSvgNeedDestroy;

        @Override
        protected Boolean doInBackground(Void... voids) {
            mSvgNeedDestroy = mapSvg;
            String mSvgFileName = CachePaths.getSvgMapPath(svgFileName);
            SVG svg = null;
            // An empty path from CachePaths and a null file read both count as failure.
            if (!mSvgFileName.isEmpty()) {
                String str = FileUtil.readFileText(mSvgFileName);
                if (str != null) {
                    svg = getSvgFromString(str);
                }
            }

            boolean result;
            if (svg != null) {
                mapSvg = svg;
                result = true;
            } else {
                result = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // The message is queued, so the EMapSvgReady transition runs after onPostExecute
                // returns, when the handler processes it.
                mainHandler.sendEmptyMessage(KHttpWhatMapSVGReady);

                if (mSvgNeedDestroy != null) {
                    mSvgNeedDestroy.release();
                    mSvgNeedDestroy = null;
                }
            } else {
                loadError = OnMapLoadListener.TMapError.ELoadMapSvgErr;
                mainHandler.sendEmptyMessage(KHttpWhatErrorState);
            }
        }
    }

    /**
     * Passage keys are matched by the part from the first underscore on, so the keys of one
     * passage on different floors, such as "3_12" and "5_12", both compare as "_12". Returns the
     * position of the first match among the passage points of floorIndex, or an empty TDPointF
     * when none matches. Both keys must contain an underscore; otherwise indexOf returns -1 and
     * substring throws.
     */
    private TDPointF findPassagePoint(String triggerPointid, String floorIndex) {

        ArrayList passageArr = getPassageByFloorNo(floorIndex);

        for (int i = 0; i < passageArr.size(); i++) {
            String pointid = ((PassagePoint) passageArr.get(i)).getPassageKey();
            if (pointid.substring(pointid.indexOf("_")).equals(triggerPointid.substring(triggerPointid.indexOf("_"))))
                return ((PassagePoint) passageArr.get(i)).getPosition();
        }
        return new TDPointF();
    }

    /**
     * Pans so the map point lands at the center of the used view area. Example: with the center at
     * (540, 960) and the point drawn at (640, 900), the view moves by (100, -60) screen pixels.
     * Returns false when there is no used area or nothing moved.
     */
    public boolean setCenter(TDPointF pointF) {

        if (getViewUsedArea() == null) {
            return false;
        } else {
            Rect rect = getViewUsedArea();
            Point screenPint = MapHelper.toScreenPoint(getMapVisibleArea(), rect, pointF);
            return moveToScreen(screenPint.x - rect.centerX(), screenPint.y - rect.centerY());
        }
    }

    /**
     * Pinch zoom that keeps the map point under the starting midpoint of the two fingers in place.
     * The target zoom is the start zoom times the current finger span divided by the start span. A
     * start span of 200 px at zoom 2 and a current span of 300 px give 3, which zoom then clamps
     * to the range 1 to 8.
     */
    private class MyZoomListener implements OnZoomChangedListener {

        private TDPointF mPinnedPointOfMap;
        private Point mPinnedPointOfScreen;
        private float mStartZoom = 1f;
        private float mStartDistance = 0;

        /**
         * Treats the final finger positions as one more zoom step.
         */
        public void onZoomEnded(float x1, float y1, float x2, float y2) {
            onZooming(x1, y1, x2, y2);
        }

        public void onZoomStarted(float x1, float y1, float x2, float y2) {
            float dx = x2 - x1, dy = y2 - y1;
            mStartDistance = (float) Math.sqrt(dx * dx + dy * dy);
            // The sum is cast to int before the integer halving, so the pinned screen point is the
            // midpoint truncated to whole pixels.
            mPinnedPointOfScreen = new Point((int) (x1 + x2) / 2, (int) (y1 + y2) / 2);
            mPinnedPointOfMap = MapHelper.toMapPoint(getMapVisibleArea(), getViewUsedArea(), mPinnedPointOfScreen);
            // The start zoom and span are kept for the whole gesture, so each step scales from the
            // start of the pinch and rounding does not build up across steps.
            mStartZoom = getZoomLevel();
        }

        public void onZooming(float x1, float y1, float x2, float y2) {
            float dx = x2 - x1, dy = y2 - y1;
            float endDist = (float) Math.sqrt(dx * dx + dy * dy);
            zoom(endDist / mStartDistance * mStartZoom, mPinnedPointOfScreen, mPinnedPointOfMap);
        }

        public void onZoomEnded() {
        }
    }

    public void setOnGestureListener(GestureDetector.SimpleOnGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    public void setLocationIconResId(int resId) {
        // Each of these setters decodes the resource into a new Bitmap on every call.
        locationIcon = BitmapFactory.decodeResource(getResources(), resId);
    }

    public void setNoAbsorbLocationIconResId(int resId) {
        noAbsorbLocationIcon = BitmapFactory.decodeResource(getResources(), resId);
    }

    /**
     * The offset takes part in both the compass angle in draw and the location icon's rotation
     * through onSensorChanged.
     */
    public void setCompass(int resId, float offset) {
        compassIcon = BitmapFactory.decodeResource(getResources(), resId);
        compassOffset = offset;
    }

    /**
     * Starts route following toward pt, but only when the map is ready and the renderer's mode has
     * MODE_ROUTING set.
     */
    void setMapPoint(TDPointF pt) {
        if (!isMapReady() || (mapRenderer.getMode() & MODE_ROUTING) == 0) {
            return;
        }
        animateThread.startRouting(pt);
    }

    /**
     * Projects P onto segment AB. r is the dot product AP·AB and d is |AB|². r <= 0 means the
     * nearest point is A, r >= d means it is B, and otherwise the foot lies at A + (r / d)·AB.
     * Example: A (0,0), B (10,0) and P (4,3) give r = 40, d = 100, foot (4,0) and distance 3. P
     * (-2,3) gives r = -20 and the distance to A, √13. A zero-length segment gives r = 0, so d is
     * never used as a divisor then.
     */
    private static double pointToSegmentDistance( float px, float py, float p1x, float p1y, float p2x, float p2y) {
        // 求点到线段的最短距离
        double r = (p2x - p1x) * (px - p1x) + (p2y - p1y) * (py - p1y);
        if (r <= 0) {//点p在A点的垂线上
            return Math.sqrt((px - p1x) * (px - p1x) + (py - p1y) * (py - p1y));
        }
        double d = (p2x - p1x) * (p2x - p1x) + (p2y - p1y) * (p2y - p1y);
        if (r >= d) {//点p在B点的垂线上
            return Math.sqrt((px - p2x) * (px - p2x) + (py - p2y) * (py - p2y));
        }
        //点p在AB上的投影比例
        double l = r / d;
        //求点p在AB上的坐标
        double x = p1x + (p2x - p1x) * l;
        double y = l * (p2y - p1y) + p1y;
        return Math.sqrt((y - py) * (y - py) + (px - x) * (px - x));
    }

    private static double distance(float x1, float y1, float x2, float y2) {
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    private static float distance(TDPointF p1, TDPointF p2) {

        return (float) (Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y)));
    }

    /**
     * Uses the triangle inequality: the distances from the point to both ends add up to the
     * segment length only on the segment. The tolerance is an absolute 1e-6 in map units. (5, 0)
     * on (0,0)–(10,0) passes with 5 + 5 - 10 = 0, but (5, 0.01) fails with a sum of about
     * 10.00002.
     */
    private static boolean isPointOnSegment(float x, float y, float sx, float sy, float ex, float ey) {
        //高精度判断点是否在线段上（考虑了精度误差）
        return Math.abs(distance(x, y, sx, sy) + distance(x, y, ex, ey) - distance(sx, sy, ex, ey)) <= 0.000001;
    }

    /**
     * Snaps both ends to their nearest graph vertices, then grows loop-free paths out of the
     * source over the floor's segments. Each PathPlanData keeps its points, the length of each
     * link, and their sum as scale. A path stops growing once it contains the destination, and the
     * outer loop repeats until a pass adds nothing. The result is the shortest path ending at the
     * destination, or pathArr's first entry when none reaches it. The work grows with the number
     * of loop-free paths in the floor graph. Returns null without routeInfo.
     */
    private PathPlanData planShortestPath(String floorNo, TDPointF srcPointF, TDPointF dstPointF) {

        srcPointF = getNearbyPoint(floorNo, srcPointF);
        dstPointF = getNearbyPoint(floorNo, dstPointF);
        boolean isFinished = false;
        float minDis = Float.MAX_VALUE;
        List<PathPlanData> pathArr = new ArrayList();
        pathArr.add(0, new PathPlanData());
        pathArr.get(0).getPoints().add(srcPointF);

        if (routeInfo == null)

            return null;
        HashMap segmentsByFloor = routeInfo.getSegments();
        HashMap verticesByFloor = routeInfo.getVertices();

        // floorNo must be a key of both the vertex and the segment maps; a missing floor makes vt
        // or segArr null and throws.
        Vertex vt = (Vertex) verticesByFloor.get(floorNo);
        // hEdges maps vertex ids to their points. Segments name their ends by id while paths store
        // points, so ends are compared with TDPointF.equals.
        HashMap hEdges = vt.getLinks();


        Segment[] segArr = (Segment[]) segmentsByFloor.get(floorNo);

        TDPointF p1, p2;
        float length;

        while (!isFinished) {
            isFinished = true;
            // Only paths that existed when the pass began are processed; forks added during the
            // pass wait for the next one.
            int actCount = pathArr.size();

            for (int i = 0; i < actCount; i++) {
                PathPlanData sIndex = pathArr.get(i);
                // maxSize is one more than the path's length when its turn begins. The first
                // segment leading from the last point n to an unvisited vertex extends the path in
                // place; after that, the size test sends further matches to the fork branch.
                int maxSize = sIndex.getPoints().size() + 1;
                TDPointF n = (TDPointF) sIndex.getPoints().get(sIndex.getPoints().size() - 1);
                for (Segment sg : segArr) {
                    p1 = (TDPointF) hEdges.get(sg.getStartPointId());
                    p2 = (TDPointF) hEdges.get(sg.getEndPointId());
                    length = distance(p1, p2);
                    if (sIndex.getPoints().size() < maxSize) {
                        if (((TDPointF) hEdges.get(sg.getStartPointId())).equals(n)
                                && !sIndex.getPoints().contains(
                                hEdges.get(sg.getEndPointId())) && !sIndex.getPoints().contains(dstPointF)) {

                            isFinished = false;
                            sIndex.getPoints().add(hEdges.get(sg.getEndPointId()));
                            sIndex.getLinks().add(length);
                            sIndex.setScale(sIndex.getScale() + length);
                            continue;
                        } else if (((TDPointF) hEdges.get(sg.getEndPointId())).equals(n)
                                && !sIndex.getPoints().contains(hEdges.get(sg.getStartPointId()))
                                && !sIndex.getPoints().contains(dstPointF)) {

                            isFinished = false;
                            sIndex.getPoints().add(hEdges.get(sg.getStartPointId()));
                            sIndex.getLinks().add(length);
                            sIndex.setScale(sIndex.getScale() + length);
                            continue;
                        }
                    } else {

                        // Each later segment leaving n forks a copy in which the in-place
                        // extension, meaning the last point and link, is swapped for this
                        // segment's other end. Every neighbour of n thus gets a path in the same
                        // pass.
                        if (((TDPointF) hEdges.get(sg.getStartPointId())).equals(n)
                                && !sIndex.getPoints().contains(hEdges.get(sg.getEndPointId())) &&
                                !sIndex.getPoints().contains(dstPointF)) {

                            PathPlanData pp = new PathPlanData();//生成新的路径对象
                            ArrayList<Float> tempLinks = new ArrayList();
                            ArrayList<TDPointF> tempPoints = new ArrayList();

                            tempLinks.addAll(sIndex.getLinks());
                            tempPoints.addAll(sIndex.getPoints());
                            pp.setLinks(tempLinks);
                            pp.setScale(sIndex.getScale());
                            pp.setPoints(tempPoints);
                            //删除路径上最后一个元素
                            pp.setScale(
                                    pp.getScale()
                                            - ((Float) pp.getLinks().get(pp.getLinks().size() - 1)).floatValue());
                            pp.getPoints().remove(pp.getPoints().size() - 1);
                            pp.getLinks().remove(pp.getLinks().size() - 1);


                            pp.getPoints().add(hEdges.get(sg.getEndPointId()));
                            pp.getLinks().add(length);
                            pp.setScale(pp.getScale() + length);

                            pathArr.add(pp);
                            isFinished = false;
                            continue;
                        } else if (((TDPointF) hEdges.get(sg.getEndPointId())).equals(n)
                                && !sIndex.getPoints().contains(hEdges.get(sg.getStartPointId())) &&
                                !sIndex.getPoints().contains(dstPointF)) {
                            PathPlanData pp = new PathPlanData();//生成新的路径对象
                            ArrayList<Float> tempLinks = new ArrayList();
                            ArrayList<TDPointF> tempPoints = new ArrayList();

                            tempLinks.addAll(sIndex.getLinks());
                            tempPoints.addAll(sIndex.getPoints());

                            pp.setLinks(tempLinks);
                            pp.setScale(sIndex.getScale());
                            pp.setPoints(tempPoints);
                            //删除路径上最后一个元素
                            pp.setScale(
                                    pp.getScale()
                                            - ((Float) pp.getLinks().get(pp.getLinks().size() - 1)).floatValue());
                            pp.getPoints().remove(pp.getPoints().size() - 1);
                            pp.getLinks().remove(pp.getLinks().size() - 1);


                            pp.getPoints().add(hEdges.get(sg.getStartPointId()));
                            pp.getLinks().add(length);
                            pp.setScale(pp.getScale() + length);

                            pathArr.add(pp);
                            isFinished = false;
                            continue;
                        }
                    }
                }
                // minDis tracks the shortest finished length seen so far. A path not yet at the
                // destination that is already longer gets the destination appended, which ends its
                // growth because every extension requires the path not to contain it. Its scale
                // stays above minDis, so the final pick never prefers it over the path that set
                // minDis.
                if (((TDPointF) sIndex.getPoints().get(sIndex.getPoints().size() - 1)).equals(dstPointF)) {
                    if (minDis > sIndex.getScale()) {
                        minDis = sIndex.getScale();
                        continue;
                    }
                } else {
                    if (minDis < sIndex.getScale())
                        sIndex.getPoints().add(dstPointF);
                }
            }
        }

        // Strict comparison keeps the first of equally short paths in pathArr order.
        PathPlanData pinfo = pathArr.get(0);
        float scale = Float.MAX_VALUE;

        for (PathPlanData path : pathArr) {
            if (((TDPointF) path.getPoints().get(path.getPoints().size() - 1)).equals(dstPointF) && scale > path.getScale()) {
                scale = path.getScale();
                pinfo = path;
            }
        }
        return pinfo;
    }

    /**
     * On failure, mPassageInfo keeps its previous value and loading moves to EError.
     */
    private void parsePassages(JSONArray jsonArr) {
        try {
            mPassageInfo = MapDataParser.parsePassagePoints(jsonArr);
        } catch (Exception e) {
            loadError = OnMapLoadListener.TMapError.ELoadPassageErr;
            transitionTo(TMapState.EError);
        }
    }

    /**
     * routeInfo holds the per-floor vertices and segments used by path planning.
     */
    private void parseAdsorb(JSONObject adsorbJsonObj) {
        try {
            routeInfo = MapDataParser.parseRouteInfo(adsorbJsonObj);
        } catch (Exception e) {
            loadError = OnMapLoadListener.TMapError.ELoadAdsorbErr;
            transitionTo(TMapState.EError);
        }
    }


    /**
     * On success this re-enters loadResources, which, with buildingLoaded true, goes on to icons,
     * route graph and passages. A building JSON, cached or downloaded, therefore always leads on
     * to the rest of the loading.
     */
    private void parseBuilding(JSONObject buildingJsonObj) {
        try {
            building = MapDataParser.parseBuilding(buildingJsonObj);
            Log.d(TAG, "mBuilding: " + building);
            buildingLoaded = true;
            // A new building loads its own route graph and passages with the icons.
            commenIconLoaded = false;
            loadResources();
        } catch (Exception e) {
            buildingLoaded = false;
            loadError = OnMapLoadListener.TMapError.ELoadBuildingJsonErr;
            transitionTo(TMapState.EError);
        }
    }

    /**
     * Single entry point for loading states, run on the calling thread. Background loaders reach
     * it only through mainHandler.
     */
    private void transitionTo(TMapState state) {
        switch (state) {
            case EPrepare:
                loadResources();
                break;
            case ELoadingMapSvg:
                mapReady = false;
                boolean floorFounded = true;
                // A floor id the building lacks resets floorId to "0" and reports EFloorIdNotValid
                // through the handler, so onMapError comes after this call returns. Nothing is
                // loaded.
                if (building.getFloor(floorId) == null) {
                    floorId = "0";
                    floorFounded = false;
                }
                if (floorFounded == false) {
                    loadError = OnMapLoadListener.TMapError.EFloorIdNotValid;
                    mainHandler.sendEmptyMessage(KHttpWhatErrorState);
                    break;
                }

                // Example: building id B7 and floor id 2 give "B7_2.svg".
                svgFileName = building.getBuildingId() + separator + building.getFloor(floorId).getId() + SVG_SUFFIX;
                // Only whether the cached file exists decides here. An existing file is parsed in
                // the background; otherwise the SVG is downloaded.
                if (FileUtil.fileExists(CachePaths.getSvgMapPath(svgFileName))) {
                    // An AsyncTask can run only once, so every load gets a new task, and a task
                    // that has not finished is cancelled first.
                    if (loadSvgTask == null
                            || loadSvgTask.getStatus() == AsyncTask.Status.FINISHED) {
                        loadSvgTask = new LoadSvgCacheTask();
                    } else {
                        loadSvgTask.cancel(true);
                        loadSvgTask = new LoadSvgCacheTask();
                    }
                    loadSvgTask.execute();

                } else {
                    try {
                        // Exceptions while creating or starting the request are dropped here.
                        executeHttpTask(KHttpWhatGetSVG, HttpTaskParams.create(KHttpBaseUrl + KSvgDirSuffix + svgFileName), new StringStreamResponse());
                    } catch (Exception e) {
                    }
                }
                break;
            case EMapSvgReady:
                // The renderer is rebound only when first created or when the floor or building
                // changed; otherwise its current view state is kept.
                boolean needBind = false;
                // The renderer is compared by floor id and by Floor object identity, so a reloaded
                // building with new Floor objects also rebinds.
                if (mapRenderer == null) {
                    mapRenderer = new IndoorMap();
                    needBind = true;
                } else {
                    // 判断要绘制的地图和原来的地图是否为同一层
                    if (mapRenderer.isOtherFloor(floorId) || mapRenderer.getFloor() != building.getFloor(floorId)) {
                        needBind = true;
                    }
                }

                if (needBind) {
                    // The bind location carries the building id plus the floor of location when
                    // one is held; otherwise it uses floorId, or "0" when floorId is null.
                    Location curLocation = new Location();
                    if (location == null) {
                        curLocation.setBuildingId(buildingId);
                        if (floorId == null) {
                            curLocation.setFloorId("0");
                        } else {
                            curLocation.setFloorId(floorId);
                        }
                    } else {
                        curLocation.setBuildingId(buildingId);
                        curLocation.setFloorId(location.getFloorId());
                    }
                    mapRenderer.bind(mapSvg, curLocation, building, getWidth(), getHeight());
                    // Ready once bound, so that setPoiFocusById below applies the focus.
                    mapReady = true;
                    if (mapChangedListener != null) {
                        mapChangedListener.onFloorChanged(buildingId, floorId);
                    }
                    setPoiFocusById(focusPoiId);
                    focusPoiId = null;
                }
                // 处理Location更新事件
                if (hasPendingLocation) {
                    if (pendingNoAbsorb)
                        setNoAbsorbLocation(pendingLocation);
                    else
                        setLocation(pendingLocation);
                    hasPendingLocation = false;
                }
                // Also set when no rebind was needed, so a reload of the same floor becomes ready
                // too.
                mapReady = true;
                if (mapLoadListener != null) {
                    mapLoadListener.onMapReady();
                }
                break;

            case EError:
                if (mapLoadListener != null) {
                    mapLoadListener.onMapError(loadError);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the live static table, not a copy, shared by every MapView.
     */
    public static HashMap getCommenIconMap() {
        return commenIconMap;
    }

    /**
     * Two phases, chosen by buildingLoaded. First the building JSON is read from cache or
     * requested, and parseBuilding then calls back into this method. In the second phase, with the
     * icons already loaded, the floor SVG load starts at once. Otherwise the icon sheet, route
     * graph and passage list are requested together. Only the icon result moves on to
     * ELoadingMapSvg; the route graph and passages load on their own and are not waited for.
     */
    private void loadResources() {
        if (mapLoadListener != null) {
            mapLoadListener.onMapPrepare();
        }
        if (!buildingLoaded) {
            // isCacheExpired answers false when offline, so offline the cached file is used at any
            // age. A null read then ends in ELoadBuildingJsonErr.
            if (!isCacheExpired(KBuildingJsonKey,
                    CachePaths.getBuildingPath(buildingId))) {
                String str = FileUtil
                        .readFileText(CachePaths.getBuildingPath(buildingId));
                if (str == null) {
                    loadError = OnMapLoadListener.TMapError.ELoadBuildingJsonErr;
                    transitionTo(TMapState.EError);
                } else {
                    try {
                        parseBuilding(new JSONObject(str));
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                        loadError = OnMapLoadListener.TMapError.ELoadBuildingJsonErr;
                        transitionTo(TMapState.EError);
                    }
                }

            } else {
                executeHttpTask(
                        KHttpWhatGetBuildingJson,
                        HttpTaskParams
                                .create(KHttpBaseUrl
                                        + KHttpMidBuildingJSon
                                        + buildingId),
                        new SimpleJsonObjectResponse());
            }
        } else {
            if (commenIconLoaded) {
                // 如果公共图标加载，phase -> PrepareMapSvg
                transitionTo(TMapState.ELoadingMapSvg);
            } else {
                // 加载公共图标
                if (isCacheExpired(KCommonIconKey,
                        CachePaths.getCommonFilePath())) {
                    executeHttpTask(KHttpWhatGetCommenIconSvg,
                            HttpTaskParams.create(KHttpBaseUrl
                                    + KCommonIconSvg), new StringStreamResponse());
                } else {
                    final String str = FileUtil.readFileText(CachePaths
                            .getCommonFilePath());
                    if (str == null) {
                        loadError = OnMapLoadListener.TMapError.ELoadCommenIconErr;
                        transitionTo(TMapState.EError);
                    } else {
                        // The cached icon SVG is parsed off the main thread into commenIconMap.
                        // The outcome is posted to mainHandler, so transitionTo runs on the
                        // handler's thread.
                        new Thread() {
                            @Override
                            public void run() {
                                if (loadCommenIcons(str) == null) {
                                    loadError = OnMapLoadListener.TMapError.ELoadCommenIconErr;
                                    mainHandler.sendEmptyMessage(KHttpWhatErrorState);
                                } else {
                                    commenIconLoaded = true;
                                    mainHandler.sendEmptyMessage(KHttpWhatLoadMapSvg);
                                }
                            }
                        }.start();
                    }
                }

                // 加载吸附
                if (isCacheExpired(KAdsorbJsonKey,
                        CachePaths.getAdsorbPath(buildingId))) {
                    executeHttpTask(
                            KHttpWhatGetPathJson,
                            HttpTaskParams
                                    .create(KHttpBaseUrl + KHttpMidPathJson
                                            + buildingId + KHttpAfterPathJson),
                            new FloorJsonResponse());
                } else {
                    String str = FileUtil.readFileText(CachePaths
                            .getAdsorbPath(buildingId));
                    if (str == null) {
                        loadError = OnMapLoadListener.TMapError.ELoadAdsorbErr;
                        transitionTo(TMapState.EError);
                    } else {
                        try {
                            parseAdsorb(new JSONObject(str));
                        } catch (JSONException e) {
                            loadError = OnMapLoadListener.TMapError.ELoadAdsorbErr;
                            transitionTo(TMapState.EError);
                        }
                    }
                }

                // 加载通道
                if (isCacheExpired(KPassageJsonKey,
                        CachePaths.getPassagePath(buildingId))) {
                    executeHttpTask(
                            KHttpWhatGetPassageJson,
                            HttpTaskParams
                                    .create(KHttpBaseUrl
                                            + KHttpMidPassageJson
                                            + buildingId),
                            new JsonArrayResponse());
                } else {
                    String str = FileUtil.readFileText(CachePaths
                            .getPassagePath(buildingId));
                    if (str == null) {
                        loadError = OnMapLoadListener.TMapError.ELoadPassageErr;
                        transitionTo(TMapState.EError);
                    } else {
                        try {
                            parsePassages(new JSONArray(str));
                        } catch (JSONException e) {
                            loadError = OnMapLoadListener.TMapError.ELoadPassageErr;
                            transitionTo(TMapState.EError);
                        }
                    }
                }
            }
        }
    }

    /**
     * A cache counts as stale only while the network is available, and then only if the stamp is
     * at least CACHE_EXPIRE_MS old or the file is missing. A stamp at time t is fresh at t +
     * 299999 ms and stale at t + 300000 ms. Offline, every cache counts as fresh, so callers read
     * the file and must handle a null read.
     */
    private boolean isCacheExpired(String timeStampKey, String path) {
        if (AppUtil.isNetworkAvailable(getContext())) {
            if ((System.currentTimeMillis() - SVGCache.getInstance()
                    .getCacheTime(timeStampKey)) >= CACHE_EXPIRE_MS
                    || !FileUtil.fileExists(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Floor numbers must parse as integers. When start is above end, returns the highest floor the
     * passage reaches in (end, start]; otherwise the lowest in [start, end). Returns "" when no
     * floor qualifies. Example: start 5, end 1 and reachable floors 1, 3, 4, 6 give "4".
     */
    private String findAdjacentFloorNo(String passageKey, String floorNo, String tartgetFloorNo) {
        String curFloorNo = "";
        int start = Integer.parseInt(floorNo);
        int end = Integer.parseInt(tartgetFloorNo);
        ArrayList<String> floorList = reachFloorsByPassageId(passageKey);

        if (start > end) {
            int floorId = end;
            for (int i = 0; i < floorList.size(); i++)
                if ((Integer.parseInt(floorList.get(i))) > floorId && (Integer.parseInt(floorList.get(i))) <= start)
                    floorId = Integer.parseInt(floorList.get(i));

            curFloorNo = floorId == end ? "" : "" + floorId;
        } else {
            // Ascending example: start 1, end 5 and reachable floors 2, 3 and 6 give "2". 6 is
            // outside [1, 5), and 3 is not lower than 2.
            int floorId = end;
            for (int i = 0; i < floorList.size(); i++)
                if ((Integer.parseInt(floorList.get(i))) < floorId && (Integer.parseInt(floorList.get(i))) >= start)
                    floorId = Integer.parseInt(floorList.get(i));
            curFloorNo = floorId == end ? "" : "" + floorId;

        }
        return curFloorNo;
    }

    /**
     * Filled by parseAdsorb. While it is null, getNearbyPoint and calVerticalPointF return
     * fallback points and planShortestPath returns null.
     */
    private RouteInfo routeInfo;
    /**
     * Passage points from parsePassages, null until passages load. The passage helpers below
     * iterate it directly, so they need it loaded.
     */
    HashMap mPassageInfo;
    /**
     * Drawable resource id shown while the renderer has no SVG; 0 shows nothing.
     */
    private int imageBeforeLoadMap;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Registers for orientation events at the fastest rate; they keep arriving until
     * unregisterListener is called.
     */
    @Override
    protected void init() {
        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_FASTEST);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setLongClickable(true);

        // Touch input always goes through InnerTouchListener, whose onTouch stops animateThread's
        // fling on every event once the map is ready.
        super.setOnTouchListener(new InnerTouchListener());
        animateThread = new AnimateThread(this);
        textPaint = new Paint();
        textPaint.setColor(AppConfig.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        areaDrawer = new DefaultAreaDrawer();

        // Background loaders report by message code, so every state change they cause runs on this
        // handler's thread.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MapView.KHttpWhatMapSVGReady:
                        transitionTo(TMapState.EMapSvgReady);
                        break;
                    case MapView.KHttpWhatErrorState:
                        transitionTo(TMapState.EError);
                        break;
                    case MapView.KHttpWhatLoadMapSvg:
                        transitionTo(TMapState.ELoadingMapSvg);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * values[0] is the azimuth in degrees, and mapRotation = azimuth - (compassOffset - 90).
     * Azimuth 30 with offset 90 gives 30, and draw then turns the location icon by 30 - 90 = -60
     * degrees.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            synchronized (orientationSensor) {
                mapRotation = event.values[0] - (compassOffset - 90.0f);
            }
        }
    }

    /**
     * Any exception while parsing yields null, which callers treat as a load error.
     */
    public SVG getSvgFromString(String svgStr) {
        SVG svg = null;
        try {
            svg = SVGLoader.loadFromString(svgStr);
        } catch (Exception e) {
        }

        return svg;
    }

    /**
     * Parses the common icon SVG and puts a Picture of each of its icons, its origin at the
     * icon's top left, into commenIconMap under the icon's id. Null when it does not parse.
     */
    private SVG loadCommenIcons(String svgStr) {
        SVG svg = getSvgFromString(svgStr);
        if (svg != null) {
            for (Object o : svg.getAreas()) {
                Area icon = (Area) o;
                RectF b = icon.bounds();
                Picture picture = new Picture();
                // The picture size is the icon's bounds rounded up, and the translation puts the
                // bounds' top left at the origin. The clip restricts output to the icon's outline
                // before the whole sheet drawing is replayed. Example: bounds from (40, 10) of
                // size 23.2 × 16 give a 24 × 16 picture with the sheet shifted by (-40, -10). An
                // icon id already in the table is overwritten.
                Canvas canvas = picture.beginRecording((int) Math.ceil(b.width()), (int) Math.ceil(b.height()));
                canvas.translate(-b.left, -b.top);
                canvas.clipPath(icon.getPath());
                canvas.drawPicture(svg.getDrawing());
                picture.endRecording();
                commenIconMap.put(icon.getId(), picture);
            }
        }
        return svg;
    }

    public SVG getSvgFromStream(InputStream input) {
        SVG svg = null;
        try {
            svg = SVGLoader.loadFromStream(input);
        } catch (Exception e) {
        }

        return svg;
    }

    /**
     * Reads from the application's assets; like the other loaders, it gives null on any exception.
     */
    public SVG getSvgFromResouce(String resName) {
        SVG svg = null;
        try {
            svg = SVGLoader.loadFromAssets(AppContext.getContext().getAssets(), resName);
        } catch (Exception e) {
        }

        return svg;
    }

    /**
     * Layers are painted in order, later ones on top: white background, map with areaDrawer, mark,
     * noAbsorbLocation, the current location, compass, the planned route, then all route edges.
     * Before the renderer has an SVG, only the placeholder image is drawn. Any exception abandons
     * the rest of the frame.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        try {
            MapHelper.fillRect(canvas, getViewBounds(), AppConfig.whiteColor);
            if (mapRenderer != null) {
                SVG svg = mapRenderer.getSvg();
                if (svg == null) {
                    if (imageBeforeLoadMap != 0) {
                        Bitmap bitmapBeforeLoadMap = BitmapFactory.decodeResource(getResources(), imageBeforeLoadMap);
                        MapHelper.drawRotatedBitmap(bitmapBeforeLoadMap, canvas, canvas.getWidth() / 2, canvas.getHeight() / 2, 0f);
                    }

                    return;
                }
                MapHelper.drawMap(svg, canvas, getMapBounds(),
                        getMapVisibleArea(), getViewBounds(), getViewUsedArea(), areaDrawer);
                if (markVisible && markBitmap != null) {
                    Point point = mapPointToScreen(markPoint);
                    MapHelper.drawRotatedBitmap(markBitmap, canvas, point.x, point.y, 0f);
                }

                if (noAbsorbLocation != null && noAbsorbLocationIcon != null) {

                    TDPointF pt = new TDPointF(noAbsorbLocation.getX(), noAbsorbLocation.getY());
                    Point point = mapPointToScreen(pt);
                    MapHelper.drawRotatedBitmap(noAbsorbLocationIcon, canvas, point.x,
                            point.y, 0f);
                }
                // 绘制当前定位点
                if (unfloorLocation != null && locationIcon != null && unfloorLocation.getFloorId().equals(floorId)) {

                    TDPointF pt = new TDPointF(unfloorLocation.getX(), unfloorLocation.getY());
                    Point point = mapPointToScreen(pt);
                    //地图当前定位的旋转处理
                    MapHelper.drawRotatedBitmap(locationIcon, canvas, point.x,
                            point.y, mapRotation - 90.0f);

                }
                // 绘制指南针
                if (compassIcon != null) {
                    // The compass sits at a fixed pixel position of (120, 120), and its angle
                    // depends only on compassOffset, not on the sensor.
                    Point point = new Point(120, 120);
                    MapHelper.drawRotatedBitmap(compassIcon, canvas, point.x,
                            point.y, 90.0f - compassOffset);
                }

                // pathDrawer and allPaths both draw with pathPaint, as left by whichever setter
                // ran last.
                if (pathVisible && pathDrawer != null) {
                    drawPathSegments(canvas, pathPaint, getMapVisibleArea(), getViewUsedArea());
                }

                if (allPathsVisible && allPaths != null) {

                    drawAllPaths(canvas, pathPaint, getMapVisibleArea(), getViewUsedArea());

                }
            }
        } catch (Exception e) {
            // 绘制失败时忽略本帧
        }


    }

    // 绘制当前楼层的路径段，以及起点、终点和换层处的图标
    private void drawPathSegments(Canvas canvas, Paint paint, RectF visibleArea, Rect viewRect) {
        // Legs are visited in route order, and only legs whose index equals floorId as an integer
        // are drawn, so a non-numeric floorId throws and the frame is dropped. The first drawn leg
        // after a run of other-floor legs gets the start icon if it is leg 0 and the middle icon
        // otherwise. Each other-floor leg puts the turn icon at the end of the last drawn leg and
        // re-arms that choice.
        List floorPaths = pathDrawer.getFloorPaths();
        int size = floorPaths.size();
        int lastX = -1;
        int lastY = -1;
        boolean needStartIcon = true;
        for (int i = 0; i < size; i++) {
            AreaPoints floorPath = (AreaPoints) floorPaths.get(i);
            if (Integer.valueOf(floorId).intValue() == floorPath.index) {
                ArrayList points = MapHelper.toScreenPoints(visibleArea, viewRect, floorPath.getPoints());
                if (needStartIcon) {
                    needStartIcon = false;
                    Point first = (Point) points.get(0);
                    if (i == 0) {
                        // Each icon is centred half its height minus 5 px above the point. With a
                        // 40 px icon, the centre sits 15 px above the point and the bottom 5 px
                        // below it.
                        MapHelper.drawRotatedBitmap(pathStartIcon, canvas, first.x,
                                first.y - pathStartIcon.getHeight() / 2 + 5, 0f);
                    } else {
                        MapHelper.drawRotatedBitmap(pathMiddleIcon, canvas, first.x,
                                first.y - pathMiddleIcon.getHeight() / 2 + 5, 0f);
                    }
                }
                MapHelper.drawDashedPath(canvas, points, paint);
                Point last = (Point) points.get(points.size() - 1);
                lastX = last.x;
                lastY = last.y;
                // The end icon appears only when the route's final leg is on this floor.
                if (i == size - 1) {
                    MapHelper.drawRotatedBitmap(pathEndIcon, canvas, lastX,
                            lastY - pathEndIcon.getHeight() / 2 + 5, 0f);
                }
            } else {
                needStartIcon = true;
                MapHelper.drawRotatedBitmap(pathTurnIcon, canvas, lastX,
                        lastY - pathTurnIcon.getHeight() / 2 + 5, 0f);
            }
        }
    }

    private void drawAllPaths(Canvas canvas, Paint paint, RectF visibleArea, Rect viewRect) {
        for (Path path : (List<Path>) allPaths) {
            ArrayList pointArray = new ArrayList();
            Point start = MapHelper.toScreenPoint(visibleArea, viewRect,
                    new TDPointF(path.getIVertex()[0], path.getIVertex()[1]));
            Point end = MapHelper.toScreenPoint(visibleArea, viewRect,
                    new TDPointF(path.getJVertex()[0], path.getJVertex()[1]));
            pointArray.add(start);
            pointArray.add(end);
            MapHelper.drawDashedPath(canvas, pointArray, paint);
        }
    }

    /**
     * Each successful response is parsed, written to the file cache and then stamped in SVGCache,
     * so an isCacheExpired check within five minutes reads the file. A response that reports no
     * success goes to onHttpTaskFailed.
     */
    @Override
    public void onHttpTaskSuccess(int taskId, HttpTaskResponse response) {
        super.onHttpTaskSuccess(taskId, response);
        switch (taskId) {
            case KHttpWhatGetBuildingJson:
                SimpleJsonObjectResponse buildingResponse = (SimpleJsonObjectResponse) response;
                if (buildingResponse.isSuccess()) {
                    JSONObject obj = buildingResponse.getData();
                    // Parsing comes before saving because parseBuilding immediately continues the
                    // load through loadResources.
                    parseBuilding(obj);
                    CachePaths.saveBuilding(buildingId, obj.toString());
                    SVGCache.getInstance().setCacheTime(
                            KBuildingJsonKey, System.currentTimeMillis());
                } else {
                    onHttpTaskFailed(taskId, 3);
                }
                break;
            case KHttpWhatGetSVG:
                StringStreamResponse streamResponse = (StringStreamResponse) response;
                if (streamResponse.isSuccess()) {
                    // The previous SVG is released after mapSvg has been replaced, whether or not
                    // the new text parsed.
                    SVG old_Svg = mapSvg;
                    String str = streamResponse.getData();
                    mapSvg = getSvgFromString(str);
                    if (mapSvg == null) {
                        loadError = OnMapLoadListener.TMapError.ELoadMapSvgErr;
                        transitionTo(TMapState.EError);
                    } else {
                        CachePaths.saveSvgMap(svgFileName, str);
                        transitionTo(TMapState.EMapSvgReady);
                        SVGCache.getInstance().setCacheTime(
                                KMapSVGTimeStamp + svgFileName,
                                System.currentTimeMillis());
                    }

                    if (old_Svg != null) {
                        old_Svg.release();
                    }
                } else {
                    onHttpTaskFailed(taskId, 3);
                }
                break;
            case KHttpWhatGetCommenIconSvg:
                StringStreamResponse iconResponse = (StringStreamResponse) response;
                if (iconResponse.isSuccess()) {
                    String str = iconResponse.getData();
                    if (loadCommenIcons(str) == null) {
                        loadError = OnMapLoadListener.TMapError.ELoadCommenIconErr;
                        transitionTo(TMapState.EError);
                    } else {
                        // The icon sheet is the one result that moves loading on to the floor SVG.
                        commenIconLoaded = true;
                        CachePaths.saveCommon(str);
                        transitionTo(TMapState.ELoadingMapSvg);
                        SVGCache.getInstance().setCacheTime(
                                KCommonIconKey, System.currentTimeMillis());
                    }
                } else {
                    onHttpTaskFailed(taskId, 3);
                }
                break;
            case KHttpWhatGetPassageJson:
                JsonArrayResponse jsonResponse = (JsonArrayResponse) response;
                if (jsonResponse.isSuccess()) {
                    JSONArray obj = jsonResponse.getData();
                    parsePassages(obj);
                    CachePaths.savePassage(buildingId, obj.toString());
                    SVGCache.getInstance().setCacheTime(
                            KPassageJsonKey, System.currentTimeMillis());
                } else {
                    onHttpTaskFailed(taskId, 3);
                }
                break;
            case KHttpWhatGetPathJson:
                FloorJsonResponse floorResponse = (FloorJsonResponse) response;

                if (floorResponse.isSuccess()) {
                    JSONObject obj = floorResponse.getData();
                    parseAdsorb(obj);
                    CachePaths.saveAdsorb(buildingId, obj.toString());
                    SVGCache.getInstance().setCacheTime(
                            KAdsorbJsonKey, System.currentTimeMillis());
                } else {
                    onHttpTaskFailed(taskId, 3);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A failed request ends loading with the error of what it fetched, reported to
     * mapLoadListener.
     */
    @Override
    public void onHttpTaskFailed(int taskId, int failedCode) {
        // The table order follows the request ids, so a request id outside 0 to 4 throws.
        loadError = new OnMapLoadListener.TMapError[]{OnMapLoadListener.TMapError.ELoadBuildingJsonErr,
                OnMapLoadListener.TMapError.ELoadMapSvgErr, OnMapLoadListener.TMapError.ELoadCommenIconErr,
                OnMapLoadListener.TMapError.ELoadAdsorbErr, OnMapLoadListener.TMapError.ELoadPassageErr}[taskId];
        transitionTo(TMapState.EError);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        drawOk = true;
        // A new MapDrawThread with the holder runs for each created surface.
        renderThread = new MapDrawThread(surfaceHolder, this);
        renderThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mapRenderer != null) {
            // The renderer's scale follows the surface size; before the first bind there is
            // nothing to update.
            mapRenderer.updateScale(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Locations are dropped with the surface, so none is drawn on a new surface until a new
        // one is set.
        drawOk = false;
        if (renderThread != null) {
            renderThread.stopRunning();
            renderThread = null;
        }
        pendingLocation = null;
        unfloorLocation = null;
        noAbsorbLocation = null;
    }

    public void loadMap(String floorId) {
        loadMap(floorId, null);
    }

    public void loadMap(String floorId, String focusPoiId) {
        // The route-edge overlay and the mark are cleared on every call, even when the floor does
        // not change.
        clearAllPath();
        clearMark();
        // Requesting the same floor again triggers no load and leaves focusPoiId unset. The first
        // call, with floorId null, always loads.
        if (this.floorId == null || !this.floorId.equals(floorId)) {
            this.floorId = floorId;
            transitionTo(TMapState.EPrepare);
            this.focusPoiId = focusPoiId;
        }
    }

    // 加载SVG数据
    public void setMap(String resourceName) {
        // Only replaces mapSvg from assets; the renderer is not rebound and the load state does
        // not change.
        mapSvg = getSvgFromResouce(resourceName);
        Log.d(TAG, "SvgMap : " + mapSvg);
    }

    // Another building's data is not this one's: clears buildingLoaded and the floor, so the
    // same floor number loads again.
    private void setBuildingId(String buildingId) {
        if (!buildingId.equals(this.buildingId)) {
            buildingLoaded = false;
            this.floorId = null;
        }
        this.buildingId = buildingId;
    }

    // 重载加载室内SVG数据
    public void loadBuilding(String mallId, String floorId, String focusPoiId) {
        // setBuildingId runs first so that a building change clears floorId, and loadMap then
        // reloads even for the same floor number.
        setBuildingId(mallId);
        loadMap(floorId, focusPoiId);
        Log.d(TAG, "mallId: " + mallId + " floor: " + floorId
                + getVersionName() + "focusPoiId" + focusPoiId);
    }

    public void loadBuilding(String buildingId, String floorId) {
        setBuildingId(buildingId);
        loadMap(floorId);
        Log.d(TAG, "mallId: " + buildingId + " floor: " + floorId
                + getVersionName());
    }

    public void loadBuilding(String buildingId) {
        // Defaults to floor "0".
        loadBuilding(buildingId, "0");
    }

    // 返回当前版本号
    public String getVersionName() {
        return "V0.2.1034";
    }

    // 返回当前svg地图尺寸
    public RectF getMapBounds() {
        // Returns a new RectF, or an empty one when the renderer has no SVG bounds.
        return mapRenderer.getSvgBounds() == null ? new RectF(0, 0, 0, 0)
                : new RectF(mapRenderer.getSvgBounds());
    }

    public boolean isMapReady() {
        return mapReady;
    }

    public float getZoom() {
        return mapRenderer.getZoom();
    }

    // 屏幕坐标点转化为地图坐标点
    public TDPointF screenPointToMap(Point point) {
        return MapHelper.toMapPoint(getMapVisibleArea(), getViewUsedArea(),
                point);
    }

    // 地图坐标点转换为屏幕绘制坐标点
    public Point mapPointToScreen(TDPointF ptf) {
        return MapHelper.toScreenPoint(getMapVisibleArea(), getViewUsedArea(),
                ptf);
    }

    // 返回缩放比例
    public float getScale() {
        float scale = 0.0f;
        if (isMapReady()) {
            // Map units per pixel across the width: 500 units shown in 1000 px give 0.5. Returns 0
            // before the map is ready.
            scale = getMapVisibleArea().width() / getViewUsedArea().width();
        }
        return scale;
    }

    // 清除地图上的选中状态
    public void clearPoiFocus() {
        mapRenderer.getSvg().clearFocus();
    }

    // 根据ID设置选中状态
    public void setPoiFocusById(String storeId) {
        // Focus needs a ready map and a POI on the displayed floor; the id is remembered in
        // focusPoiId when it is applied.
        if (!EmptyStringUtil.isEmpty(storeId) && isMapReady()) {
            Floor floor = building.getFloor(floorId);
            if (floor.hasPoi(storeId)) {
                Poi poi = floor.getPoi(storeId);
                mapRenderer.getSvg().setFocusById(
                        new String[]{poi.getMapAreaId()});
                this.focusPoiId = storeId;
            }
        }
    }

    // 根据ID设置高亮
    public void setPoisHighlightByIds(String[] storeIds, String floorId) {
        // The ids are stored for their floor even when that floor is not shown, but the SVG
        // changes only for the displayed floor of a ready map. Slots for ids with no POI stay null
        // in the array passed to setHighlightById.
        if (floorId == null || storeIds == null) {
            return;
        }
        highlightedIdsByFloor.put(floorId, storeIds);
        if (!this.floorId.equals(floorId) || !isMapReady()) {
            return;
        }

        Floor curFloor = building.getFloor(floorId);
        if (curFloor == null) {
            return;
        }

        String[] highLight = new String[storeIds.length];
        for (int i = 0; i < storeIds.length; i++) {
            String storeId = storeIds[i];
            if (curFloor.hasPoi(storeId)) {
                Poi poi = curFloor.getPoi(storeId);
                if (poi != null) {
                    highLight[i] = poi.getMapAreaId();
                }
            }
        }
        mapRenderer.getSvg().setHighlightById(highLight);

    }

    // 清除地图上的高亮显示
    public void clearAllHighlight() {
        // The SVG highlight is cleared only when the displayed floor had any, but the stored
        // arrays of every floor are dropped.
        if (isMapReady() && (highlightedNamesByFloor.get(floorId) != null || highlightedIdsByFloor.get(floorId) != null)) {
            mapRenderer.getSvg().clearHighlight();
        }
        highlightedNamesByFloor.clear();
        highlightedIdsByFloor.clear();
    }

    // 设置定位点，楼层不同时先切换楼层
    public void setLocation(Location location) {
        // A location on another floor switches the floor, clears the route-edge overlay, and parks
        // the location in pendingLocation until EMapSvgReady. A location on the displayed floor is
        // shown at once. Any exception, such as one from a renderer not yet created or a null
        // location, leaves the state unchanged.
        try {
            if (mapRenderer.isOtherFloor(location.getFloorId())) {
                floorId = location.getFloorId();
                clearAllPath();
                transitionTo(TMapState.EPrepare);
                hasPendingLocation = true;
                pendingLocation = location;
                pendingNoAbsorb = false;
                unfloorLocation = null;
            } else {
                pendingLocation = null;
                unfloorLocation = location;
            }
        } catch (Exception e) {
        }
    }

    // 清除定位点
    public void clearLocation() {
        if (this.unfloorLocation != null) {
            this.unfloorLocation = null;
        }
    }

    // 设置不吸附点
    public void setNoAbsorbLocation(Location location) {
        // Same flow as setLocation for the point drawn with noAbsorbLocationIcon, except that the
        // route-edge overlay is kept. pendingNoAbsorb tells EMapSvgReady which setter to replay.
        try {
            if (mapRenderer.isOtherFloor(location.getFloorId())) {
                floorId = location.getFloorId();
                transitionTo(TMapState.EPrepare);
                hasPendingLocation = true;
                pendingLocation = location;
                pendingNoAbsorb = true;
                noAbsorbLocation = null;
            } else {
                pendingLocation = null;
                noAbsorbLocation = location;
            }
        } catch (Exception e) {
        }
    }

    // 放大地图
    public void zoomIn() {
        // zoom clamps the doubled or halved level: at level 6, zoomIn asks for 12 and gets 8, and
        // at 1.5, zoomOut gets 1.
        zoom(getZoomLevel() * 2, null, null);
    }

    // 带焦点放大
    public void zoomIn(Point fixed) {
        zoom(getZoomLevel() * 2, fixed, null);
    }

    // 缩小地图
    public void zoomOut() {
        zoom(getZoomLevel() / 2, null, null);
    }

    // 带焦点缩小
    public void zoomOut(Point fixed) {
        zoom(getZoomLevel() / 2, fixed, null);
    }

    // 拖动地图
    public boolean moveToScreen(float dx, float dy) {

        // Screen deltas are truncated to whole pixels before conversion, so a step under one pixel
        // becomes 0 and returns false. A fling with vx = 100 and vy = 0 has vPhysX = 5 and ends
        // once the interpolated factor drops below 0.2. Returns true only when the visible area
        // moved.
        if (!isMapReady()) {
            return false;
        }
        try {
            TDPointF ptf = MapHelper.toMapOffset(getMapVisibleArea(), getViewUsedArea(),
                    new Point((int) dx, (int) dy));
            return moveMapBy(ptf.x, ptf.y);
        } catch (Exception e) {

        }
        return false;
    }

    // 地图标识
    public void mark(String floorId, float x, float y) {
        // The mark is placed only for the displayed floor, at coordinates truncated to whole map
        // units.
        if (this.floorId.equals(floorId)) {
            markVisible = true;
            markPoint = new TDPointF((int) x, (int) y);
        }
    }

    // 设置标识图标地址
    public void setMarkBmp(Bitmap bm) {
        markBitmap = bm;
    }

    // 设置标识图标地址
    public void setMarkBmpById(int id) {
        markBitmap = BitmapFactory.decodeResource(getResources(), id);
    }

    // 设置标识图标地址
    public void setMarkBmpByView(View v) {
        // Renders the given view into a bitmap that is used as the mark.
        markBitmap = AppUtil.viewToBitmap(v);
    }

    // 取消标识图标地址
    public void clearMark() {
        markVisible = false;
    }

    // 取消路径规划
    public void clearPath() {
        // Hides the route; its data stays until the next setPath.
        pathVisible = false;
    }

    // 取消全部路径显示
    public void clearAllPath() {
        allPathsVisible = false;
    }

    // 显示路径规划
    public void setPath(Bitmap startBmp, Bitmap endBmp,Bitmap turnBmp, Bitmap middleBmp,
                        Paint lp, JSONArray pathJsonArr) {
        // The four icons must be non-null, since drawPathSegments reads their heights. The JSON is
        // parsed into legs at once.
        pathStartIcon = startBmp;
        pathTurnIcon = turnBmp;
        pathMiddleIcon = middleBmp;
        pathEndIcon = endBmp;
        pathPaint = lp;
        this.pathVisible = true;
        pathDrawer = new PathData(pathJsonArr);
    }

    // 显示全部路径
    public void showAllPath(Paint lp, List paths) {
        pathPaint = lp;
        allPathsVisible = true;
        allPaths = paths;
    }

    // 选中地图Poi类型
    public void setPoiFocus(Poi.TPoiType type) {

        // Any exception from the SVG is dropped.
        Poi.TPoiType[] arr = {type};
        if (isMapReady()) {
            try {
                mapRenderer.getSvg().setFocusByType(arr);
            } catch (Exception e) {
            }
        }
    }

    public void unregisterListener() {

        sensorManager.unregisterListener(this);
    }

    public float getZoomLevel() {

        // getRate returns the same ratio.
        return mapRenderer.getZoomRatio();
    }

    /**
     * Focuses the POI under a long press and reports it to the listener, with a flag telling
     * whether it is highlighted on the displayed floor, checked first by name and then by id. The
     * listener is called even when no POI is focused, with the flag false. Exceptions from the
     * renderer or the listener are dropped.
     */
    public void setClickPoiOnScreen(Point screenPoint) {

        if (!isMapReady()) {
            return;
        }
        TDPointF nearPoint = MapHelper.toMapPoint(getMapVisibleArea(), getViewUsedArea(), screenPoint);
        try {
            mapRenderer.longPressFocus(nearPoint, screenPoint);
            if (poiChangedListener != null) {
                boolean isHighLight = false;
                if (mapRenderer.getFocusPoi() != null) {
                    String[] names = (String[]) highlightedNamesByFloor.get(floorId);
                    if (names != null) {
                        for (int i = 0; i < names.length; i++) {
                            if (names[i].equals(mapRenderer.getFocusPoi().getName())) {
                                isHighLight = true;
                                break;
                            }
                        }
                    }
                    if (!isHighLight) {
                        String[] ids = (String[]) highlightedIdsByFloor.get(floorId);
                        if (ids != null) {
                            for (int i = 0; i < ids.length; i++) {
                                if (ids[i].equals(mapRenderer.getFocusPoi().getId())) {
                                    isHighLight = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                poiChangedListener.onPoiChanged(mapRenderer.getFocusPoi(), screenPoint, isHighLight);
            }
        } catch (Exception e) {

        }
    }

    public void setPoiOnScreen(Point screenPoint) {
        if (!isMapReady()) {
            return;
        }
        // 从屏幕坐标系转换为SVG坐标系
        TDPointF nearPoint = MapHelper.toMapPoint(getMapVisibleArea(), getViewUsedArea(),
                screenPoint);
        try {
            // 选择兴趣点
            mapRenderer.touchFocus(nearPoint, screenPoint);
        } catch (Exception e) {
        }
    }

    /**
     * moveMapBy pans by offsetting the RectF returned here in place, so this is the renderer's own
     * visible area, in SVG coordinates.
     */
    public RectF getMapVisibleArea() {
        return mapRenderer.getCurrentBounds();
    }

    public void setOnMapChangedListener(OnMapChangedListener onMapChangedListener) {
        mapChangedListener = onMapChangedListener;
    }

    public Rect getViewUsedArea() {
        return mapRenderer.getViewRect();
    }

    public void setOnPoiChangedListener(OnPoiChangedListener onPoiChangedListener) {

        poiChangedListener = onPoiChangedListener;
    }

    public void setOnMapLoadListener(OnMapLoadListener onMapLoadListener) {

        mapLoadListener = onMapLoadListener;
    }

    public float getRate() {
        return mapRenderer.getZoomRatio();
    }

    public Poi getPoi(TDPointF ptf) {
        if (!isMapReady()) {
            return null;
        }
        // The map point's screen position is passed to findPoi along with the point itself.
        return mapRenderer.findPoi(ptf, MapHelper.toScreenPoint(getMapVisibleArea(), getViewUsedArea(), ptf));
    }

    public Poi getPoiByScreen(Point screenPoint) {
        if (!isMapReady()) {
            return null;
        }
        return mapRenderer.findPoi(MapHelper.toMapPoint(getMapVisibleArea(), getViewUsedArea(), screenPoint), screenPoint);
    }

    public IAreaDrawer getAreaDrawer() {
        return areaDrawer;
    }

    public void setAreaDrawer(IAreaDrawer areaDrawer) {
        this.areaDrawer = areaDrawer;
    }

    public void zoom(float zoom, Point pinnedScreen,
                     TDPointF pinnedMapPoint) {
        // Zoom is clamped to the range 1 to 8 and applied only when it differs from the current
        // level, pinned at pinnedScreen and pinnedMapPoint. The listener gets the new visible area
        // and then the zoom. Exceptions are dropped.
        if (isMapReady()) {
            //地图缩放比例最小为1，最大为8
            if (zoom < 1) {
                zoom = 1;
            }
            if (zoom > 8) {
                zoom = 8;
            }
            try {
                if (zoom != getZoomLevel()) {
                    mapRenderer.zoomAt(zoom, pinnedScreen, pinnedMapPoint);
                    if (mapChangedListener != null) {
                        mapChangedListener.onVisibleAreaChanged(
                                getMapVisibleArea(), getViewUsedArea());

                        mapChangedListener.onZoomChanged(zoom);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    // 当前路线点移出视图中部区域时平移地图
    void innerAdjustMapForRoutePoint() {
        if (!isMapReady()) {
            return;
        }
        try {
            // Runs on the animation thread during routing, and does nothing while the user is
            // scrolling. The middle rectangle is the used view area inset by 150 px per side. When
            // the current route point leaves it, the map pans by the point's offset from the
            // middle's centre. Example: a 1080 × 1920 area at the origin gives a middle centred at
            // (540, 960), and a point at (1000, 500) pans the map by (460, -460) pixels.
            if ((mapRenderer.getMode() & MODE_SCROLL_MAP) == 0) {
                RouteAction action = mapRenderer.currentPathPoint();
                if (action != null) {
                    TDPointF pt = action.getPoint();
                    Rect viewUsed = getViewUsedArea();
                    Point pos = MapHelper.toScreenPoint(getMapVisibleArea(),viewUsed,pt);
                    Rect middle = new Rect(viewUsed);
                    middle.inset(150, 150);
                    if (!middle.contains(pos.x, pos.y)) {
                        int dx = pos.x - middle.centerX();
                        int dy = pos.y - middle.centerY();
                        TDPointF offset = MapHelper.toMapOffset(getMapVisibleArea(),viewUsed,new Point(dx,dy));
                        if(moveMapBy(offset.x,offset.y))
                        {
                            MapHelper.toScreenPoint(getMapVisibleArea(),viewUsed,pt);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private boolean moveMapBy(float dx, float dy) {
        // Zero offsets return false without further checks. The renderer's bounds are offset in
        // place, then adjusted by MapHelper.clampRectInside against getMapBounds(). The move
        // counts only if left or top differs from the copy taken first, and only then is the
        // listener told.
        if (dx != 0 || dy != 0) {
            if (!isMapReady()) {
                return false;
            }
            RectF frm = mapRenderer.getCurrentBounds();
            RectF old = new RectF(frm);
            frm.offset(dx, dy);
            MapHelper.clampRectInside(getMapBounds(), frm);
            if (old.left != frm.left || old.top != frm.top) {
                if (mapChangedListener != null) {
                    RectF box = getMapVisibleArea();
                    Rect rect = getViewUsedArea();
                    mapChangedListener.onVisibleAreaChanged(box, rect);
                }
                return true;
            }
        }
        return false;
    }

    // 获取当前可视的SVG坐标系区域
    public RectF getViewVisibleArea() {
        // Same rectangle as getMapVisibleArea.
        return mapRenderer.getCurrentBounds();
    }

    public Rect getViewBounds() {
        // The whole view in pixels from its own origin, unlike getViewUsedArea.
        return new Rect(0, 0, getWidth(), getHeight());
    }

    //获得所有通道点集合
    public HashMap getAllPassage() {
        // Returns the live map, not a copy.
        return mPassageInfo;
    }

    /**
     * Returns a new point set to the nearest graph vertex on floorNo. On a tie the first vertex in
     * HashMap iteration order is kept, and that order is unspecified. Returns an empty TDPointF
     * when routeInfo is null. A floorNo absent from the vertices map throws NullPointerException.
     */
    public TDPointF getNearbyPoint(String floorNo, TDPointF prepoint) {

        TDPointF pt = new TDPointF();
        if(routeInfo == null)
            return pt;

        Iterator it;

        HashMap verticesByFloor = routeInfo.getVertices();
        HashMap links = ((Vertex) verticesByFloor.get(floorNo)).getLinks();

        float distance = Float.MAX_VALUE;
        it = links.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            TDPointF ptf = (TDPointF) entry.getValue();
            // Strict less-than keeps the first of equally near vertices.
            if (distance(ptf, prepoint) < distance) {
                distance = distance(ptf, prepoint);
                pt.set(ptf);
            }
        }
        return pt;
    }


    //获得指定楼层上的通道点
    public ArrayList getPassageByFloorNo(String floorNo) {

        // Linear scan over all passages, keeping those whose floor number equals floorNo exactly
        // as a string.
        ArrayList passageArr = new ArrayList();
        Iterator it = mPassageInfo.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            PassagePoint item = (PassagePoint) entry.getValue();
            if (item.getFloorNo().equals(floorNo)) {
                passageArr.add(item);
            }
        }
        return passageArr;
    }

    //根据通道ID获取被该通道所能到达的楼层号
    public ArrayList reachFloorsByPassageId(String passageId) {

        // Floors are the part of each matching key before the first underscore; keys are matched
        // by the part from the first underscore on. With passageId "2_7", keys "1_7", "3_7" and
        // "4_9" give "1" and "3", in HashMap iteration order.
        ArrayList floors = new ArrayList();
        Iterator it = mPassageInfo.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            PassagePoint item = (PassagePoint) entry.getValue();
            String id = item.getPassageKey();
            if (id.substring(id.indexOf("_")).equals(passageId.substring(passageId.indexOf("_"))))
                floors.add(id.split("_")[0]);
        }
        return floors;
    }



    /**
     * Plans on one floor and returns a one-element array holding FloorID, LPntCount and Points, a
     * list of "x,y" strings. calVerticalPointF replaces the route's ends with the feet of p1 and
     * p2 on the graph. The first and last vertices are left out when those feet already lie on the
     * first or last link.
     */
    public JSONArray searchShortestPath(String floorNo, TDPointF p1, TDPointF p2) {

        PathPlanData pp = planShortestPath(floorNo, p1, p2);

        StringBuffer sb = new StringBuffer();
        for (TDPointF p : (ArrayList<TDPointF>) pp.getPoints()) {

            sb.append("(" + p.x + "," + p.y + ")-");
            sb.append("\b");
        }

        JSONObject root = new JSONObject();
        try {
            JSONArray pntArray = new JSONArray();

            // A plan of one vertex, where source and destination snap to the same vertex, yields
            // only p1's foot.
            if (pp.getPoints().size() == 1) {
                StringBuffer isb = new StringBuffer();
                TDPointF cmt = calVerticalPointF(p1, floorNo);
                isb.append(cmt.x + "," + cmt.y);
                pntArray.put(isb.toString());
            } else {

                for (int i = 0; i < pp.getPoints().size(); i++) {
                    StringBuffer isb = new StringBuffer();
                    TDPointF pt = (TDPointF) pp.getPoints().get(i);
                    if (i == 0) {
                        //起始点是否在通道上，确定是否要逆向绘制
                        TDPointF wd = (TDPointF) pp.getPoints().get(1);
                        TDPointF cmt = calVerticalPointF(p1, floorNo);
                        isb.append(cmt.x + "," + cmt.y);
                        pntArray.put(isb.toString());//去起始点垂点
                        if (!isPointOnSegment(cmt.x, cmt.y, pt.x, pt.y, wd.x, wd.y)) {

                            isb.setLength(0);
                            isb.append(pt.x + "," + pt.y);
                            pntArray.put(isb.toString());
                        }

                    } else if (i == pp.getPoints().size() - 1) {

                        // Mirror of the start: the last vertex is written only when p2's foot is
                        // not on the final link, and the foot always closes the list.
                        TDPointF wd = (TDPointF) pp.getPoints().get(pp.getPoints().size() - 2);
                        TDPointF cmt = calVerticalPointF(p2, floorNo);

                        if (!isPointOnSegment(cmt.x, cmt.y, pt.x, pt.y, wd.x, wd.y)) {

                            isb.append(pt.x + "," + pt.y);
                            pntArray.put(isb.toString());
                        }
                        isb.setLength(0);
                        isb.append(cmt.x + "," + cmt.y);
                        pntArray.put(isb.toString());
                    } else {

                        isb.append(pt.x + "," + pt.y);
                        pntArray.put(isb.toString());
                    }
                }
            }

            root.put("FloorID", floorNo);
            // LPntCount counts planned vertices, so it can differ from the number of strings in
            // Points.
            root.put("LPntCount", pp.getPoints().size());
            root.put("Points", pntArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Wrapped in an array to match the output of the multi-floor overload.
        JSONArray ar = new JSONArray();
        ar.put(root);

        ar.toString();

        return ar;

    }

    /**
     * Multi-floor route. Each pass routes on the current floor to the nearest usable passage
     * point, then continues from that passage's point on the next floor until the destination
     * floor is reached. There a final leg runs to the vertex nearest p2. The output has one JSON
     * object per floor leg, in travel order, and none when no passage leads to the destination
     * floor. Same-floor requests go to the single-floor overload.
     */
    public JSONArray searchShortestPath(String srcFloorNo, String dstFloorNo, TDPointF p1, TDPointF p2) {


        JSONArray ajsonarray = null;
        int trigger = 0;
        TDPointF startP;
        TDPointF endP;
        String entranceKey;
        ArrayList<HashMap> polylines = null;


        boolean isPathExist = false;
        if (srcFloorNo.equals(dstFloorNo)) {

            ajsonarray = searchShortestPath(srcFloorNo, p1, p2);
            return ajsonarray;
        }
        // Both ends are snapped to graph vertices once; startP then moves on to passage points as
        // the route changes floor.
        startP = getNearbyPoint(srcFloorNo, p1);
        endP = getNearbyPoint(dstFloorNo, p2);
        polylines = new ArrayList();

        do {

            ArrayList al = getPassageByFloorNo(srcFloorNo);
            final TDPointF p = startP;

            // Passage points on the current floor are tried nearest-first from startP. trigger
            // indexes the next candidate after one that reaches no useful floor; when none is
            // left there is no route, and the result is empty.
            Collections.sort(al, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {

                    PassagePoint ppt1 = (PassagePoint) lhs;
                    PassagePoint ppt2 = (PassagePoint) rhs;
                    float left = distance(ppt1.getPosition(), p);
                    float right = distance(ppt2.getPosition(), p);

                    return (new Float(left)).compareTo(new Float(right));
                }
            });
            if (trigger >= al.size())
                return new JSONArray();
            PassagePoint stPpt = (PassagePoint) al.get(trigger);

            entranceKey = stPpt.getPassageKey();
            // Called with the destination floor as floorNo and the current floor as the target.
            // The result is therefore the floor this passage reaches that is closest to the
            // destination without passing it, or "" when it reaches none.
            String curId = "" + findAdjacentFloorNo(entranceKey, dstFloorNo, srcFloorNo);

            // Example: from floor 1 to floor 4, a passage reaching floors 1, 2 and 3 gives "3",
            // and the route continues on floor 3. A passage reaching only floor 1 gives "", and
            // the next one is tried.
            if (curId.isEmpty()) {
                isPathExist = false;
                trigger++;
                continue;
            }

            //沿起始点至邻近的通道点获取路径
            ArrayList<TDPointF> cp1 = getShortestPath(srcFloorNo, getNearbyPoint(srcFloorNo, startP),
                    getNearbyPoint(srcFloorNo, stPpt.getPosition()));

            // Each leg is stored with its floor, so the JSON loop below can label it and snap its
            // points on the right floor.
            HashMap<String, Object> map = new HashMap();
            map.put("pointArray", cp1);
            map.put("floorNo", srcFloorNo);
            polylines.add(map);

            if (Integer.parseInt(curId) != Integer.parseInt(dstFloorNo)) { //不在目标楼层，更新起始点

                isPathExist = false;
                // The start on the next floor is that passage's point there, found by the key part
                // from the underscore on. trigger starts again at the nearest passage.
                startP = findPassagePoint(entranceKey, curId);
                srcFloorNo = curId;
                trigger = 0;
                continue;

            } else { //已经到达目标楼层，通道点做为起点，通道点对应点出口点做为终点
                // On the destination floor, the final leg runs from the arrival passage point to
                // the vertex nearest p2.
                startP = findPassagePoint(entranceKey, curId);
                ArrayList<TDPointF> cp2 = getShortestPath(dstFloorNo, getNearbyPoint(dstFloorNo, startP),
                        getNearbyPoint(dstFloorNo, endP));
                map = new HashMap();
                map.put("pointArray", cp2);
                map.put("floorNo", dstFloorNo);

                polylines.add(map);
                isPathExist = true;
                break;
            }

        } while (isPathExist == false);

        // One JSON object per leg. Only the first point of the first leg is replaced by p1's foot,
        // and only the last point of the last leg is followed by p2's foot. Points in between,
        // including those at floor changes, are written as graph vertices. A one-point leg yields
        // the foot of that point on its floor.
        ajsonarray = new JSONArray();
        for (int i = 0; i < polylines.size(); i++) {

            JSONObject root = new JSONObject();
            try {
                JSONArray pntArray = new JSONArray();

                if (((ArrayList) polylines.get(i).get("pointArray")).size() == 1) {

                    StringBuffer isb = new StringBuffer();
                    TDPointF cmt = calVerticalPointF((TDPointF) ((ArrayList) polylines.get(i).get("pointArray")).get(0), (String) polylines.get(i).get("floorNo"));
                    isb.append(cmt.x + "," + cmt.y);
                    pntArray.put(isb.toString());
                } else {

                    for (int j = 0; j < ((ArrayList) polylines.get(i).get("pointArray")).size(); j++) {

                        StringBuffer isb = new StringBuffer();
                        TDPointF pt = (TDPointF) ((ArrayList) polylines.get(i).get("pointArray")).get(j);

                        if (i == 0 && j == 0) {

                            //起始点是否在通道上，确定是否要逆向绘制
                            TDPointF cmt = calVerticalPointF(p1, (String) polylines.get(i).get("floorNo"));
                            TDPointF wd = (TDPointF) ((ArrayList) polylines.get(i).get("pointArray")).get(1);

                            isb.append(cmt.x + "," + cmt.y);
                            pntArray.put(isb.toString());//去起始点垂点
                            if (!isPointOnSegment(cmt.x, cmt.y, pt.x, pt.y, wd.x, wd.y)) {

                                isb.setLength(0);
                                isb.append(pt.x + "," + pt.y);
                                pntArray.put(isb.toString());
                            }

                        } else if (i == polylines.size() - 1 && j == ((ArrayList) polylines.get(i).get("pointArray")).size() - 1) {

                            TDPointF wd = (TDPointF) ((ArrayList) polylines.get(i).get("pointArray")).get(j - 1);
                            // The foot of p2 is taken on dstFloorNo, the floor of the last leg.
                            TDPointF cmt = calVerticalPointF(p2, dstFloorNo);
                            if (!isPointOnSegment(cmt.x, cmt.y, pt.x, pt.y, wd.x, wd.y)) {

                                isb.append(pt.x + "," + pt.y);
                                pntArray.put(isb.toString());
                            }

                            isb.setLength(0);
                            isb.append(cmt.x + "," + cmt.y);

                            pntArray.put(isb.toString());
                        } else {

                            isb.append(pt.x + "," + pt.y);
                            pntArray.put(isb.toString());
                        }
                    }
                }

                root.put("FloorID", (String) polylines.get(i).get("floorNo"));
                root.put("LPntCount", ((ArrayList) polylines.get(i).get("pointArray")).size());
                root.put("Points", pntArray);
            } catch (JSONException e) {

                e.printStackTrace();
            }
            ajsonarray.put(root);
        }


        return ajsonarray;
    }

    /**
     * Finds where prepoint meets the graph. It snaps to the nearest vertex pt, collects pt's
     * neighbours through the floor's segments, and drops a perpendicular onto each line from pt to
     * a neighbour. Of the feet that lie on their segment, the one whose segment is nearest wins,
     * and a later equal one replaces an earlier one. The result is that foot, or pt itself when
     * none qualifies. Without routeInfo, the empty point from getNearbyPoint is returned.
     */
    public TDPointF calVerticalPointF(TDPointF prepoint, String floorNo) {

        TDPointF sr = new TDPointF(-100, -100);

        TDPointF pt = getNearbyPoint(floorNo, prepoint);

        ArrayList<TDPointF> anchorpoints = null;
        if(routeInfo == null)
            return pt;
        HashMap verticesByFloor = routeInfo.getVertices();
        HashMap links = ((Vertex) verticesByFloor.get(floorNo)).getLinks();

        Iterator it = links.entrySet().iterator();

        String pre = "";
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            TDPointF ptf = (TDPointF) entry.getValue();

            // The vertex id is recovered by comparing points; when no point matches, pre stays
            // empty.
            if (pt.equals(ptf)) {

                pre = (String) entry.getKey();
                break;
            }
        }

        HashMap segmentsByFloor = routeInfo.getSegments();
        Segment[] segments = (Segment[]) segmentsByFloor.get(floorNo);
        anchorpoints = new ArrayList();
        for (int i = 0; i < segments.length; i++) {

            if (segments[i].getStartPointId().equals(pre))
                anchorpoints.add((TDPointF) links.get(segments[i].getEndPointId()));
            if (segments[i].getEndPointId().equals(pre))
                anchorpoints.add((TDPointF) links.get(segments[i].getStartPointId()));
        }

        //垂点
        float m = -100;
        float n = -100;
        float k1;
        float k2;
        float a, b, c;

        double distance = Double.MAX_VALUE;

        for (int i = 0; i < anchorpoints.size(); i++) {

            // 求prepoint到直线(pt, 邻接点)的垂足，直线为 k1*x + k2*y + c = 0
            a = prepoint.x;
            b = prepoint.y;
            // The line through pt and a neighbour q is k1·x + k2·y + c = 0, with k1 = q.y - pt.y,
            // k2 = pt.x - q.x and c = pt.y·q.x - q.y·pt.x. Example: pt (0,0), q (10,0) and
            // prepoint (4,3) give k1 = 0, k2 = -10 and c = 0, so the foot (m, n) = (400 / 100, 0)
            // = (4, 0).
            k1 = anchorpoints.get(i).y - pt.y;
            k2 = pt.x - anchorpoints.get(i).x;
            c = pt.y * anchorpoints.get(i).x - anchorpoints.get(i).y * pt.x;

            m = (a * (k2 * k2) - k1 * k2 * b - k1 * c) / (k1 * k1 + k2 * k2);
            n = (b * (k1 * k1) - a * (k1 * k2) - c * k2) / (k1 * k1 + k2 * k2);


            //判断垂足是否在末点所在的线段上
            if (isPointOnSegment(m, n, pt.x, pt.y, anchorpoints.get(i).x, anchorpoints.get(i).y)) {

                //垂点与垂线的距离最短者所触发
                if (distance >= pointToSegmentDistance(prepoint.x, prepoint.y, pt.x, pt.y, anchorpoints.get(i).x, anchorpoints.get(i).y)) {

                    sr.set(m, n); //将起始垂点信息保存;
                    distance = pointToSegmentDistance(prepoint.x, prepoint.y, pt.x, pt.y, anchorpoints.get(i).x, anchorpoints.get(i).y);
                }
            }
        }

        // -100 marks that no foot was found. The test x > 0 also treats any foot with x at or
        // below 0 as none, and the vertex is returned instead.
        if (sr.x > 0) {

            pt.set(sr);
        }

        return pt;
    }

    public void setImageBeforeLoadMap(int image) {
        imageBeforeLoadMap = image;
    }

    public int getImageBeforeLoadMap() {
        return imageBeforeLoadMap;
    }

    public Floor getCurFloor() {

        // The Floor that the renderer currently shows.
        return mapRenderer.getFloor();

    }

    public List getMapPlan(JSONArray jsonArr) {

        PathData pd = new PathData(jsonArr);
        // Returns the floor ids that a path JSON covers, as parsed by PathData.
        return pd.getFloorIds();
    }


    public ArrayList getShortestPath(String floorNo, TDPointF srcPointF, TDPointF dstPointF) {

        // Returns the planned vertex list only, without the foot points that searchShortestPath
        // adds.
        PathPlanData pp = planShortestPath(floorNo, srcPointF, dstPointF);

        return pp.getPoints();

    }

    public Poi getMerchantByAreaId(String nameId) {

        // Looks through every floor's POIs by map area id. The last match in iteration order wins,
        // and a new empty Poi comes back when nothing matches or no building is loaded.
        Poi md = new Poi();
        if (building != null) {
            Iterator floors = building.getFloors().entrySet().iterator();
            while (floors.hasNext()) {
                Map.Entry entry = (Map.Entry) floors.next();
                Floor floor = (Floor) entry.getValue();
                Iterator md_it = floor.getPoisByMapAreaId().entrySet().iterator();
                while (md_it.hasNext()) {
                    Poi dm = (Poi) ((Map.Entry) md_it.next()).getValue();
                    if (dm.getMapAreaId().equals(nameId)) {
                        md = dm;
                    }
                }
            }
        }

        return md;
    }

    public List getMerchantByName(String name) {

        // Case-insensitive substring match on every floor, so an empty name matches every POI.
        // Each match gets its floor key written into the shared Poi object before it is added.
        List<Poi> mlist = new ArrayList();

        if (building != null) {
            Iterator floors = building.getFloors().entrySet().iterator();

            while (floors.hasNext()) {
                Map.Entry entry = (Map.Entry) floors.next();
                String key = (String) entry.getKey();
                Floor floor = (Floor) entry.getValue();
                Iterator md_it = floor.getPoisByMapAreaId().entrySet().iterator();

                while (md_it.hasNext()) {
                    Poi dm = (Poi) ((Map.Entry) md_it.next()).getValue();
                    if (dm.getName().toLowerCase().indexOf(name.toLowerCase(), 0) >= 0) {
                        dm.setFloorId(key);
                        mlist.add(dm);
                    }
                }
            }
        }
        return mlist;
    }
}
