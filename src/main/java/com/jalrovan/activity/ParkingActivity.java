/*
 * Shows an indoor map of one building, marks a target point passed in the intent, and when started
 * with type "nav" also runs a background indoor location service and draws a route from the
 * reported position to that point. onCreate reads the intent, binds views, loads the map and wires
 * listeners. The map's load callbacks then place the mark and, for navigation, start location and
 * plan the route after a delay. Location fixes and errors come from the service through a listener
 * and are forwarded through a Handler to handleMessages, which switches floors, updates the route
 * prompt and animates the position dot via updateLocation. Ending navigation goes through a
 * confirm dialog that sends a request and then closes the activity; finish() is overridden so that
 * a visible progress layer is dismissed first.
 */
package com.jalrovan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.bridge.utils.BridgeGet;
import com.example.microdisk.R;
import com.jalrovan.dropdownmenu.DropdownButton;
import com.jalrovan.dropdownmenu.DropdownItemObject;
import com.jalrovan.dropdownmenu.DropdownListView;
import com.jalrovan.listener.BackgroundLocationListener;
import com.jalrovan.listener.ForegroundCommandListener;
import com.jalrovan.locationservicese.Errors;
import com.jalrovan.locationservicese.IndoorLocation;
import com.jalrovan.service.BackgroundService;
import com.jalrovan.tdmap.bean.Poi;
import com.jalrovan.tdmap.bean.TDPointF;
import com.jalrovan.tdmap.bean.location.Location;
import com.jalrovan.tdmap.config.AppContext;
import com.jalrovan.tdmap.map.DefaultAreaDrawer;
import com.jalrovan.tdmap.map.MapView;
import com.jalrovan.tdmap.map.interfaces.OnMapChangedListener;
import com.jalrovan.tdmap.map.interfaces.OnMapLoadListener;
import com.jalrovan.tdmap.map.interfaces.OnPoiChangedListener;
import com.jalrovan.tdmap.svg.Area;
import com.jalrovan.utils.AnimUtils;
import com.jalrovan.utils.ConvertUtil;
import com.victor.loading.rotate.RotateLoading;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Activity that receives background location callbacks and map load callbacks; the map, dropdown
 * and dialog helpers below are inner classes that read and change its fields directly.
 */
public class ParkingActivity extends Activity implements BackgroundLocationListener, OnMapLoadListener {
    private static final String TAG = ParkingActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance and outlives any one of them; it is set from
     * outside through setForegroundCommandListener, and the start and stop commands are skipped
     * while it is null.
     */
    private static ForegroundCommandListener cmdListener = null;
    /**
     * Static, but reassigned from the layout each time initView runs, so it always points at the
     * view of the most recently created instance.
     */
    private static MapView mMapView;
    /**
     * Built during construction, so it is bound to the Looper of the thread that creates the
     * activity; messages posted from listener callbacks are handled there.
     */
    private final Handler messageHandler = new MessageHandler(this);
    DropdownListView dropdownFloorNo;
    DropdownButton chooseFloorNo;
    Button backBtn;
    Button elevatorBtn;
    Button toiletBtn;
    Button escalatorBtn;
    Button serviceBtn;
    /**
     * Empty until the first location fix; handleMessages sets it together with locPoint, so
     * navToDestination can parse it once locPoint is non-null.
     */
    private String startFloorNo = "";
    /**
     * Floor of the target point; it is also the floor that initMapConfig loads first, which stays
     * "-3" for "other" because only "nav" and "look" overwrite it.
     */
    private String endFloorNo = "-3";
    private float lastX = 0;
    private float lastY = 0;
    private int frameCounter = 0;
    private ArrayList<PointF> posList = new ArrayList<PointF>();
    private boolean onetimeFlag = false;
    private boolean navFlag = false;
    private boolean parkFlag = false;
    private boolean navOverFloorFlag = false;
    private boolean locatingFlag = false;
    private boolean inFence = false;
    /**
     * Negative coordinates mark "no position drawn yet": updateLocation then places the dot
     * directly instead of animating.
     */
    private float oldPosX = -1.0f;
    private float oldPosY = -1.0f;
    /**
     * True while an animation run is in progress; updateLocation rejects new positions until the
     * last frame clears it.
     */
    private boolean animateFlag = false;
    /**
     * Used both for AppContext.init and, turned into a string with mallId + "", as the building id
     * for every loadBuilding call.
     */
    private int mallId = 10001;
    /**
     * Floor currently shown on the map; it is compared with each fix's floor to decide whether the
     * map must be reloaded.
     */
    private String curFloorNO = "-3";
    private boolean isFirst = true;
    private RotateLoading rotateLoading;
    private TextView progressTextView;
    private RelativeLayout progressLayout;
    private TextView routeTv;
    Button stopNavBtn;
    private TDPointF startPoint = new TDPointF();
    /**
     * Stays at its default until initData copies the "x" and "y" extras, which fall back to -1
     * when absent so the target check rejects them.
     */
    private TDPointF endPoint = new TDPointF();
    /**
     * Cleared at the end of the first onMapReady so the marking and navigation start run only
     * once, even when later floor loads report ready again.
     */
    private boolean firstFlag = true;
    private TDPointF curPos;

    private static final int MSG_POSITION = 100;
    private static final int MSG_ERROR = 101;
    private static final int MSG_LOCATION_TIMEOUT = 102;
    private static final int FLOOR_SWITCH_THREASHOLD = 0;

    private static final int INDOOR_LOCATION_TIMEOUT = 10 * 1000;

    private static final int ID_FLOOR_NO_ALL = 0;
    private static final int LOCAL_ERR_MAP_NOT_EXIST = 1002;

    private int destFloorIndex;
    private static final int LOCAL_ERR_LOCATION_TIMEOUT = 1001;
    private static final int LOCATION_RADIUS = 3;
    JSONArray route;
    Animation dropdown_in;
    Animation dropdown_out;
    Animation dropdown_mask_out;
    View mask;
    Button locateBtn;
    View tip;
    TextView titleTv;
    TextView poiNameTv;
    Button navBtn;
    TDPointF showPoint;
    private int count = 0;
    TDPointF point;

    /**
     * Created at field initialisation, but its init() reads type and the dropdown views, so it is
     * called only from initView after initData has run.
     */
    private DropdownButtonsController dropdownButtonsController = new DropdownButtonsController();
    String type;
    Location curLoc;
    List<Poi> mPois;
    RequestQueue mQueue;
    private String idx;
    private SharedPreferences sp;
    /**
     * 当前定位坐标点
     */
    TDPointF locPoint;
    private Context mContext;

    /**
     * Static setter; the listener set here applies to whatever instance is created next, and to
     * any running one.
     */
    public static void setForegroundCommandListener(ForegroundCommandListener cmdListener) {
        ParkingActivity.cmdListener = cmdListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking);
        initData();
        initView();
        initMapConfig();
        setListener();

    }

    /**
     * Reads the launch mode from the "type" extra and configures buttons and target data for it.
     */
    private void initData() {
        navBtn = findViewById(R.id.btn_nav);
        routeTv = findViewById(R.id.tv_route);
        titleTv = findViewById(R.id.tv_title);
        stopNavBtn = findViewById(R.id.stop_nav);
        type = this.getIntent().getStringExtra("type");
        // "nav" and "look" both take the target floor and point from the intent; "look" and
        // "other" hide the navigation buttons, and "other" also keeps the default floor and
        // target.
        switch (type) {
            case "nav":
            //传入终点坐标
            sp = getApplicationContext().getSharedPreferences("user_info", MODE_PRIVATE);
            // User index saved in preferences; null when absent, and it is sent as is in the
            // request that QuitDialog makes.
            idx = sp.getString("uIdx", null);
            endFloorNo = getIntent().getStringExtra("floorNo");
            endPoint.set(getIntent().getFloatExtra("x", -1.0f), getIntent().getFloatExtra("y", -1.0f));
            break;
            case "look":
                //隐藏导航和停止导航
                navBtn.setVisibility(View.GONE);
                stopNavBtn.setVisibility(View.GONE);
                endFloorNo = getIntent().getStringExtra("floorNo");
                endPoint.set(getIntent().getFloatExtra("x", -1.0f), getIntent().getFloatExtra("y", -1.0f));
                break;
            case "other":
                titleTv.setText("示例商场车库");
                navBtn.setVisibility(View.GONE);
                stopNavBtn.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 启动后台定位服务
     */
    private void initLocation() {
        // Starts BackgroundService, registers this activity for its callbacks and prepares curLoc,
        // which later holds the position sent to the map and to the server.
        Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
        // startService returns null when the service cannot be found, so this only logs and
        // carries on without location.
        if (getBaseContext().getApplicationContext().startService(intent) == null) {
            Log.e(TAG, "******** service start fail **********");
        }
        // Registered after the start request, so callbacks go to this instance through the static
        // setter on the service.
        BackgroundService.setBgLocationListener(this);
        curLoc = new Location();
        // 在服务启动之后尽快调用
        final Handler handler = new Handler();
        // The start command is sent 200 ms later so the service has had time to come up before
        // cmdListener is asked to start.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startBgCommand();
            }
        }, 200);
    }

    /**
     * Must run after initView, because mMapView is bound there; the building is loaded at
     * endFloorNo so the first floor shown is the target's floor.
     */
    private void initMapConfig() {
        //加载地图配置
        AppContext.init(getBaseContext(), mallId, "JALROVAN");
        mMapView.loadBuilding(mallId + "", endFloorNo);
        mMapView.setLocationIconResId(R.drawable.ic_locate);
        mMapView.setCompass(R.drawable.ic_compass, 90.0f);
    }

    private void initView() {
        // Binds all views and loads the dropdown animations; routeTv and stopNavBtn are bound
        // again here although initData already bound them.
        mQueue = Volley.newRequestQueue(getBaseContext());
        routeTv = findViewById(R.id.tv_route);
        stopNavBtn = findViewById(R.id.stop_nav);
        listView = (ListView) findViewById(R.id.listView);
        mask = this.findViewById(R.id.mask);
        backBtn = (Button) findViewById(R.id.back_btn);
        progressTextView = (TextView) findViewById(R.id.progressText);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        rotateLoading = (RotateLoading) findViewById(R.id.circleProgress);
        // The spinner runs from the start; the progress layout around it is what the map callbacks
        // and handleMessages show and hide.
        rotateLoading.start();
        chooseFloorNo = (DropdownButton) findViewById(R.id.chooseType);
        dropdownFloorNo = (DropdownListView) findViewById(R.id.dropdownType);
        mMapView = (MapView) findViewById(R.id.mapView1);
        toiletBtn = (Button) findViewById(R.id.btn_toilet);
        escalatorBtn = (Button) findViewById(R.id.btn_escalator);
        elevatorBtn = (Button) findViewById(R.id.btn_elevator);
        serviceBtn = (Button) findViewById(R.id.btn_service);
        zoomInBtn = (Button) findViewById(R.id.zoomin);
        zoomOutBtn = (Button) findViewById(R.id.zoomout);

        dropdown_in = AnimationUtils.loadAnimation(getBaseContext(), R.anim.dropdown_in);
        dropdown_out = AnimationUtils.loadAnimation(getBaseContext(), R.anim.dropdown_out);
        dropdown_mask_out = AnimationUtils.loadAnimation(getBaseContext(), R.anim.dropdown_mask_out);
        // Fills and binds the floor dropdown; it reads type, so initData must have run.
        dropdownButtonsController.init();
    }

    @Override
    public void onMapPrepare() {
        // Shows the progress layer while the map loads; onMapReady or onMapError hides it again.
        progressTextView.setText("正在加载地图，请稍等");
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMapReady() {
        // Except in "other" mode, the first ready call sets the mark icon, switches the floor
        // label to the target floor, marks the target point and centres on it.
        progressLayout.setVisibility(View.GONE);
        if (firstFlag && !type.equals("other")) {
            mMapView.setMarkBmpById(R.drawable.ic_mycar);
            curFloorNO = endFloorNo;
            chooseFloorNo.setText(ConvertUtil.floorNo2floorName(curFloorNO));
            // For "-4" the label is forced to "B2" after the converted name is set, matching the
            // dropdown entry for that floor.
            if (endFloorNo.equals("-4")) {
                chooseFloorNo.setText("B2");
            }
            mMapView.mark(endFloorNo, endPoint.x, endPoint.y);
            mMapView.setCenter(endPoint);
        }
        // In navigation mode, location starts only now that the map is loaded, so fixes never
        // arrive before the map exists.
        if (firstFlag && type.equals("nav")) {
            initLocation();
            // A target is usable only with non-negative coordinates and a floor of "-3" or "-4";
            // for example a missing "x" extra gives -1 and shows the toast instead.
            if (endPoint.x < 0 || endPoint.y < 0 || (!endFloorNo.equals("-3") && !endFloorNo.equals("-4"))) {
                Toast.makeText(getBaseContext(), "暂无车辆位置记录~~", Toast.LENGTH_SHORT).show();
            } else {
                final Handler handler = new Handler();
                // Route planning waits 2000 ms so that a first fix can arrive and set locPoint; if
                // none has, navToDestination shows its own toast.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navToDestination();
                    }
                }, 2000);
            }
        }
        firstFlag = false;
    }

    @Override
    public void onMapError(OnMapLoadListener.TMapError tMapError) {
        // Only the progress layer is hidden on a load error; no message is shown.
        progressLayout.setVisibility(View.GONE);
    }


    private Button zoomInBtn;
    private Button zoomOutBtn;

    /**
     * Wires every button, the mask, the map listeners and the area drawer; it relies on initView
     * having bound all of these views.
     */
    private void setListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In navigation mode the back button does not close the screen directly but shows
                // the quit dialog through stopNav.
                if (type.equals("nav")) {
                    stopNav();
                } else {
                    ParkingActivity.this.finish();
                }
            }
        });
        toiletBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each POI button asks the map to focus areas of one type; the focused areas are
                // then painted by MyAreaDrawer.drawFocus.
                mMapView.setPoiFocus(Poi.TPoiType.toilet);
            }
        });
        escalatorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapView.setPoiFocus(Poi.TPoiType.escalator);

            }
        });
        elevatorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapView.setPoiFocus(Poi.TPoiType.elevator);

            }
        });
        serviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapView.setPoiFocus(Poi.TPoiType.service);
            }
        });
        stopNavBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quit dialog is offered only while a route is active; navFlag is set in
                // navToDestination and cleared by the dialog's confirm button.
                if (navFlag) {
                    stopNav();
                } else {
                    Toast.makeText(getBaseContext(), "请先导航~~", Toast.LENGTH_SHORT).show();
                }
            }
        });
        zoomOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapView.zoomOut();
            }
        });
        zoomInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapView.zoomIn();
            }
        });
        navBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //路径规划
                if (endPoint.x < 0 || endPoint.y < 0 || (!endFloorNo.equals("-3") && !endFloorNo.equals("-4"))) {
                    // Same target check as in onMapReady, so a manual start is refused in the same
                    // cases.
                    Toast.makeText(getBaseContext(), "暂无车辆位置记录~~", Toast.LENGTH_SHORT).show();
                } else {
                    navToDestination();
                }


            }
        });

        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the dimmed mask closes any open dropdown.
                dropdownButtonsController.hide();
            }
        });
        // The area drawer and load listener are set after initMapConfig has already started
        // loading the building.
        mMapView.setOnPoiChangedListener(mMapViewPoiChangedListener);
        mMapView.setOnMapChangedListener(mMapViewMapChangedListener);
        //设置绘制交互监听
        mMapView.setAreaDrawer(new MyAreaDrawer());
        //加载监听
        mMapView.setOnMapLoadListener(this);
    }

    /**
     * Area drawer that draws no highlight and fills focused areas of known POI types with a
     * per-type colour.
     */
    private class MyAreaDrawer extends DefaultAreaDrawer {

        /**
         * Left empty, so highlighted areas get no extra drawing.
         */
        @Override
        public void drawHighlight(Canvas canvas, Area area) {
        }

        @Override
        public void drawFocus(Canvas c, Area area) {
            // Clears the map mark each time a focus is drawn, so focusing a POI removes the target
            // marker.
            mMapView.clearMark();
            // Five POI types each get a fill colour; the drawing steps are the same for each, only
            // the colour differs.
            if (area.getType() == Poi.TPoiType.elevator) {
                Paint paint = new Paint();
                paint.setColor(getResources().getColor(R.color.sand_dark));
                Matrix m = area.getMatrix();
                // When the area has its own matrix, it is applied between save and restore so the
                // transform does not carry over to later drawing on the same canvas.
                if (m != null) {
                    c.save();
                    c.concat(m);
                    c.drawPath(area.getPath(), paint);
                    c.restore();
                } else {
                    c.drawPath(area.getPath(), paint);
                }
            }
            else if (area.getType() == Poi.TPoiType.toilet) {
                Paint paint = new Paint();
                paint.setColor(getResources().getColor(R.color.green));
                Matrix m = area.getMatrix();
                if (m != null) {
                    c.save();
                    c.concat(m);
                    c.drawPath(area.getPath(), paint);
                    c.restore();
                } else {
                    c.drawPath(area.getPath(), paint);
                }
            }
            else if (area.getType() == Poi.TPoiType.escalator) {
                Paint paint = new Paint();
                paint.setColor(getResources().getColor(R.color.blood_darker));
                Matrix m = area.getMatrix();
                if (m != null) {
                    c.save();
                    c.concat(m);
                    c.drawPath(area.getPath(), paint);
                    c.restore();
                } else {
                    c.drawPath(area.getPath(), paint);
                }
            }
            else if (area.getType() == Poi.TPoiType.service) {
                Paint paint = new Paint();
                paint.setColor(getResources().getColor(R.color.blood_dark));
                Matrix m = area.getMatrix();
                if (m != null) {
                    c.save();
                    c.concat(m);
                    c.drawPath(area.getPath(), paint);
                    c.restore();
                } else {
                    c.drawPath(area.getPath(), paint);
                }
            }
            else if (area.getType() == Poi.TPoiType.merchant) {
                Paint paint = new Paint();
                paint.setColor(getResources().getColor(R.color.sky_dark));
                Matrix m = area.getMatrix();
                if (m != null) {
                    c.save();
                    c.concat(m);
                    c.drawPath(area.getPath(), paint);
                    c.restore();
                } else {
                    c.drawPath(area.getPath(), paint);
                }
            }
            else {
                // Area types not listed above fall back to the default focus drawing.
                super.drawFocus(c, area);
            }
        }
    }

    /**
     * Only the floor change callback acts; the visible area and zoom callbacks do nothing or only
     * log.
     */
    private OnMapChangedListener mMapViewMapChangedListener = new OnMapChangedListener() {
        @Override
        public void onVisibleAreaChanged(RectF mapVisibleArea, Rect screenUsedArea) {

        }

        // Clears the mark on every floor change, so a target marked on one floor disappears once
        // another floor is loaded.
        @Override
        public void onFloorChanged(String buildingId, String floorId) {
            String text = String.format("MapChanged to %s-%s", buildingId, floorId);
            if (mMapView != null)
                mMapView.clearMark();
            Log.e(TAG, text);

        }

        @Override
        public void onZoomChanged(float zoomLevel) {
            Log.e(TAG, "onZoomChanged: level=" + zoomLevel);
        }

    };


    /**
     * POI change events are received but ignored.
     */
    private OnPoiChangedListener mMapViewPoiChangedListener = new OnPoiChangedListener() {
        @Override
        public void onPoiChanged(Poi poi, Point screenPoint, boolean isHighlight) {

        }
    };

    /**
     * Service callback; it only wraps the fix in a message so that handleMessages runs on the
     * handler's thread, where views may be touched.
     */
    @Override
    public void onBgLocationReceived(IndoorLocation loc) {
        Log.i(TAG, "*****IndoorLocation x:" + loc.getX() + ", y:" + loc.getY() + ", buildingId:" + loc.getBuildingId());
        Message msg = messageHandler.obtainMessage();
        msg.what = MSG_POSITION;
        msg.obj = loc;
        msg.sendToTarget();
    }

    /**
     * The error code is sent boxed as msg.obj; handleMessages does not read it and only stops the
     * background command.
     */
    @Override
    public void onBgErrorReceived(int errCode) {
        Message msg = messageHandler.obtainMessage();
        msg.what = MSG_ERROR;
        msg.obj = errCode;
        msg.sendToTarget();
    }

    @Override
    public void onBackPressed() {
        // While navigating, back only shows the quit dialog, as the stop button does. Otherwise
        // the base call runs first and goes through the overridden finish().
        if (navFlag) {
            stopNav();
            return;
        }
        super.onBackPressed();
        if (type.equals("nav")) {
            Toast.makeText(getBaseContext(), "请先点击导航~~", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ParkingActivity路径规划
     */
    private void navToDestination() {
        // A route needs a fix; locPoint is null until handleMessages has received the first
        // position.
        if (locPoint == null) {
            Toast.makeText(getBaseContext(), "您当前位置不在商场范围内或您的网络不通畅，请稍后再试", Toast.LENGTH_SHORT).show();

        } else {
            // The mark, gesture listener and location dot are all cleared before the path is
            // drawn, so only the route remains on the map.
            mMapView.clearMark();
            mMapView.setOnGestureListener(null);
            //清除蓝点
            mMapView.clearLocation();
            navFlag = true;
            // navFlag makes handleMessages start following positions along the route.
            count = 0;
            stopNavBtn.setVisibility(View.VISIBLE);

            // Stroke paint used by setPath for the route line.
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.colorAccent));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(10.0f);
            //路径规划
            route = mMapView.searchShortestPath(startFloorNo, endFloorNo, locPoint, endPoint);
            //楼层导航
            if (Integer.parseInt(startFloorNo) < Integer.parseInt(endFloorNo)) {
                // Floors are compared as integers, so for a start of "-4" and a target of "-3" the
                // first branch is taken; the two branches only swap the order of the up and down
                // arrow bitmaps passed to the map.
                mMapView.setPath(BitmapFactory.decodeResource(getResources(), R.drawable.ic_start),
                        BitmapFactory.decodeResource(getResources(), R.drawable.ic_end),
                        BitmapFactory.decodeResource(getResources(), R.drawable.up),
                        BitmapFactory.decodeResource(getResources(), R.drawable.down), paint, route);
            } else {
                mMapView.setPath(BitmapFactory.decodeResource(getResources(), R.drawable.ic_start),
                        BitmapFactory.decodeResource(getResources(), R.drawable.ic_end),
                        BitmapFactory.decodeResource(getResources(), R.drawable.down),
                        BitmapFactory.decodeResource(getResources(), R.drawable.up), paint, route);
            }
        }
    }

    /**
     * Does not stop anything itself; navigation ends only if the user confirms in the dialog.
     */
    private void stopNav() {
        QuitDialog quitDialog = new QuitDialog(this, R.layout.dialog_quit_layout);
        quitDialog.show();
    }

    /**
     * Confirm dialog for leaving navigation; its buttons change the activity's views and flags
     * directly.
     */
    class QuitDialog extends Dialog {
        private Button btnCancel, btnConfirm;
        private View view;

        public QuitDialog(Context context, int layoutId) {
            super(context, R.style.my_dialog);
            setContentView(layoutId);

            initDialogView();
        }

        private void initDialogView() {
            // The buttons are looked up in the window's decor view, which holds the layout set in
            // the constructor.
            view = getWindow().getDecorView();
            btnCancel = view.findViewById(R.id.btn_cancel);
            btnConfirm = view.findViewById(R.id.btn_confirm);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is sent first; its callbacks close the activity, while the rest
                    // of this handler clears the route and leaves a progress layer showing until
                    // then.
                    notifyServer();
                    progressTextView.setText("正在结束导航");
                    progressLayout.setVisibility(View.VISIBLE);
                    mMapView.clearPath();
                    mMapView.clearLocation();
                    stopNavBtn.setVisibility(View.GONE);
                    routeTv.setVisibility(View.GONE);
                    navFlag = false;
                }
            });
        }

        /**
         * Sends a GET request carrying the user index and the floor and coordinates held in
         * curLoc, joined with underscores; curLoc is created in initLocation, so this relies on
         * location having been started.
         */
        private void notifyServer() {
            StringRequest stringRequest = new StringRequest(BridgeGet.baseUrl + "iData/iForCustomer/interUserInfo.aspx?flag=EndFindCar&uIdx=" + idx + "&dituWei=" + curLoc.getFloorId() + "_" + curLoc.getX() + "_" + curLoc.getY(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Both the success and the error callback hide the progress layer
                            // before calling finish(), because the overridden finish() does not
                            // close the activity while that layer is visible.
                            progressLayout.setVisibility(View.GONE);
                            finish();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressLayout.setVisibility(View.GONE);
                    finish();
                }
            });
            // Queued on the activity's Volley queue; the callbacks run after the request
            // completes.
            mQueue.add(stringRequest);
        }
    }

    ListView listView;

    /**
     * Asks the external listener to start location commands; nothing happens when none was set.
     */
    private void startBgCommand() {
        if (cmdListener != null) {
            cmdListener.onStartCommand();
        }
    }

    /**
     * Also hides the progress layer, which is what lets a later finish() call actually close the
     * activity.
     */
    private void stopBgCommand() {
        progressLayout.setVisibility(View.GONE);

        if (cmdListener != null) {
            cmdListener.onStopCommand();
        }
    }

    /**
     * Maps service error codes and the two local codes (1001 timeout, 1002 missing map) to string
     * resources and shows them as a toast; any other code shows the unknown error text.
     */
    private void showError(int code) {
        String err = "";
        switch (code) {
            case Errors.ERR_SERVICE:
                err = getResources().getString(R.string.err_svc);
                break;
            case Errors.ERR_WIFI_DISABLED: // WiFi is disabled on the device
                err = getResources().getString(R.string.err_wifi_disabled);
                break;
            case Errors.ERR_LOCATION_FAIL: // position unknown
                err = getResources().getString(R.string.err_pos_fail);
                break;
            case LOCAL_ERR_LOCATION_TIMEOUT: // location timeout
                err = getResources().getString(R.string.indoor_location_fail);
                break;
            case LOCAL_ERR_MAP_NOT_EXIST:
                err = getResources().getString(R.string.err_read_map);
                break;
            default:
                err = getResources().getString(R.string.err_unknown);
                break;
        }
        Toast.makeText(getBaseContext(), err, Toast.LENGTH_SHORT).show();

    }

    /**
     * Runs on the handler's thread for every message; position messages update the route state and
     * dot, error messages stop the background command.
     */
    private void handleMessages(final Message msg) {
        switch (msg.what) {
            case MSG_POSITION:
                // Each fix records its floor and point even when not navigating, so a later
                // navToDestination can use the latest position.
                progressLayout.setVisibility(View.INVISIBLE);
                IndoorLocation loc = (IndoorLocation) msg.obj;
                startFloorNo = loc.getFloorNo();
                locPoint = new TDPointF((float) loc.getX(), (float) loc.getY());
                if (navFlag) {
                    routeTv.setVisibility(View.VISIBLE);
                    // The floor plan is derived from the current route; route is set by
                    // navToDestination before navFlag becomes true.
                    ArrayList<Integer> floors = (ArrayList<Integer>) mMapView.getMapPlan(route);
                    // When the fix is on another floor than the one shown, that floor is loaded
                    // and the dropdown label updated before the dot is placed.
                    if (!loc.getFloorNo().equals(curFloorNO)) {
                        chooseFloorNo.setText(ConvertUtil.floorNo2floorName(startFloorNo));
                        mMapView.loadBuilding(mallId + "", startFloorNo);
                        curFloorNO = startFloorNo;
                    }
                    if (locPoint != null && !TextUtils.isEmpty(curFloorNO)) {
                        // The dot is placed at the point returned by calVerticalPointF for the
                        // current floor, and curLoc records building and floor for the map and for
                        // the quit request.
                        TDPointF showPoint = mMapView.calVerticalPointF(locPoint, curFloorNO);
                        curLoc.setBuildingId(mallId + "");
                        curLoc.setFloorId(curFloorNO);
                        // On different floors, the prompt names the floor after the current one in
                        // the plan; for example with a plan of -3, -1, 1 and a current floor of
                        // "-1", it points to the name of floor 1.
                        if (Integer.parseInt(startFloorNo) != Integer.parseInt(endFloorNo)) {

                            // The loop stops one before the end, so floors.get(i + 1) is always in
                            // range; if the current floor is the last one, the prompt is left
                            // unchanged.
                            for (int i = 0; i < floors.size() - 1; i++) {
                                if (i != floors.size() - 1) {
                                    if (("" + String.valueOf(floors.get(i))).equals(curFloorNO))
                                        routeTv.setText("请先前往" + ConvertUtil.floorNo2floorName("" + String.valueOf(floors.get(i+1))) + "楼");
                                }
                            }
                        } else {
                            routeTv.setText("请按路径指示到目的地");

                        }
                        // updateLocation may ignore this point while an earlier animation is still
                        // running.
                        updateLocation(showPoint.x, showPoint.y);
                    }
                } else {
                    routeTv.setVisibility(View.INVISIBLE);

                }
                break;
            case MSG_ERROR:
                // On a service error, the progress layer is hidden and the start command is
                // withdrawn through cmdListener.
                progressLayout.setVisibility(View.INVISIBLE);
                stopBgCommand();
                break;
            default:
                progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Static handler holding the activity only through a weak reference, so pending messages do
     * not keep a destroyed activity in memory.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<ParkingActivity> actRef;

        MessageHandler(ParkingActivity activity) {
            actRef = new WeakReference<ParkingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected, messages are dropped silently.
            ParkingActivity activity = actRef.get();
            if (activity != null) {
                activity.handleMessages(msg);
            }
        }
    }

    /**
     * Stops the location commands and the service, then detaches the map's listeners before the
     * base teardown.
     */
    @Override
    public void onDestroy() {
        stopBgCommand();
        // 停止后台位置服务
        Intent intent = new Intent(getBaseContext().getApplicationContext(), BackgroundService.class);
        // stopService returns false when no such service was running, which is only logged.
        if (!getBaseContext().getApplicationContext().stopService(intent)) {
            Log.e(TAG, "******** error stop service *******");
        }
        mMapView.unregisterListener();
        super.onDestroy();
    }

    /**
     * A first finish() while the progress layer is visible only hides it and stops the background
     * command; a second call then closes the activity.
     */
    @Override
    public void finish() {
        if (progressLayout.getVisibility() == View.VISIBLE) {
            stopBgCommand();
        } else {
            super.finish();
        }
    }

    /**
     * Moves the location dot to a new point: the first call places it directly, later calls
     * animate from the previous point through frames from AnimUtils; returns false only when an
     * animation is still running.
     */
    public boolean updateLocation(float x, float y) {
        // With the sentinel -1 coordinates, no animation start point exists yet, so the dot is set
        // directly and the point becomes the start for the next call.
        if (oldPosX < 0 || oldPosY < 0) {
            curLoc.setX(x);
            curLoc.setY(y);
            mMapView.setLocation(curLoc);
            oldPosX = x;
            oldPosY = y;
            return true;
        }
        // New points are dropped rather than queued while frames are still being shown.
        if (animateFlag)
            return false;

        animateFlag = true;
        // 开启动画
        final Handler animHandler = new Handler();
        // Each run shows curPos, advances frameCounter, and either loads the next frame and
        // reposts itself after the frame interval or stops; for three frames it shows frames 0, 1
        // and 2 and stops when the counter reaches 3.
        Runnable animRun = new Runnable() {
            @Override
            public void run() {
                float fX = curPos.x;
                float fY = curPos.y;
                curLoc.setX(fX / 1000);
                curLoc.setY(fY / 1000);
                mMapView.setLocation(curLoc);
                frameCounter++;
                if (frameCounter == posList.size())
                {
                    animHandler.removeCallbacks(this);
                    animateFlag = false;
                }
                else {
                    curPos = new TDPointF(posList.get(frameCounter).x, posList.get(frameCounter).y);
                    animHandler.postDelayed(this, AnimUtils.getFrameInterval());
                }
            }
        };
        // An unchanged point needs no animation, so the flag set above is cleared again.
        if (x == oldPosX && y == oldPosY) {
            animateFlag = false; // 无需开启动画
            return true;
        }

        frameCounter = 0;
        posList.clear();
        // The frame list is replaced by the points AnimUtils computes between the old and the new
        // position.
        posList = AnimUtils.getAnimPoints(
                new PointF(oldPosX, oldPosY), new PointF(x, y));

        // The first frame is loaded here and the runnable posted at once; later frames follow at
        // AnimUtils.getFrameInterval() spacing.
        if (posList.size() > 0) {
            curPos = new TDPointF(posList.get(frameCounter).x, posList.get(frameCounter).y);
            // 开启定时器
            animHandler.post(animRun);
        }

        // The target point is stored as the start for the next call as soon as the animation is
        // scheduled, not when it ends.
        oldPosX = x;
        oldPosY = y;
        return true;
    }


    /**
     * Tracks which dropdown list is open and animates lists and the dimming mask in and out; it
     * also acts on floor selections.
     */
    private class DropdownButtonsController implements DropdownListView.Container {
        private List<DropdownItemObject> dataSetFloorNo = new ArrayList<>();
        private List<DropdownItemObject> dataSetPOI = new ArrayList<>();
        private DropdownListView currentDropdownList;

        /**
         * Opening a list first animates out and unchecks any other open list, so at most one list
         * is shown at a time.
         */
        @Override
        public void show(DropdownListView dropdownList) {
            if (currentDropdownList != null) {
                currentDropdownList.clearAnimation();
                currentDropdownList.startAnimation(dropdown_out);
                currentDropdownList.setVisibility(View.GONE);
                currentDropdownList.button.setChecked(false);
            }
            currentDropdownList = dropdownList;
            mask.clearAnimation();
            mask.setVisibility(View.VISIBLE);
            currentDropdownList.clearAnimation();
            currentDropdownList.startAnimation(dropdown_in);
            currentDropdownList.setVisibility(View.VISIBLE);
            currentDropdownList.button.setChecked(true);
        }

        /**
         * Starts the out animations and forgets the open list; the views are hidden later by reset
         * when the mask animation ends.
         */
        @Override
        public void hide() {
            if (currentDropdownList != null) {
                currentDropdownList.clearAnimation();
                currentDropdownList.startAnimation(dropdown_out);

                currentDropdownList.button.setChecked(false);
                mask.clearAnimation();
                mask.startAnimation(dropdown_mask_out);
            }
            // Cleared even when nothing was open, so the mask listener can tell that no list has
            // been shown since.
            currentDropdownList = null;

        }

        /**
         * Only the floor list acts: the selected item's value is the floor id, for example "-4"
         * for B2, which is loaded and becomes the current floor.
         */
        @Override
        public void onSelectionChanged(DropdownListView view) {
            if (view == dropdownFloorNo) {
                mMapView.loadBuilding(mallId + "", view.current.value);
                curFloorNO = view.current.value;
            }
        }

        /**
         * Hides and unchecks the floor list and the mask and stops their animations, returning the
         * dropdown to its closed state.
         */
        void reset() {
            chooseFloorNo.setChecked(false);
            dropdownFloorNo.setVisibility(View.GONE);
            mask.setVisibility(View.GONE);
            dropdownFloorNo.clearAnimation();
            mask.clearAnimation();
        }

        /**
         * Fills the floor list for the current type and binds it to the floor button; it must run
         * after type and the dropdown views are set.
         */
        void init() {
            reset();
            // In "other" mode only the two basement floors B1 ("-3") and B2 ("-4") are offered;
            // otherwise eight floors from L4 ("4") down to B2 ("-4").
            if (type.equals("other")) {
                dataSetFloorNo.add(new DropdownItemObject("B1", "-3", ID_FLOOR_NO_ALL));
                dataSetFloorNo.add(new DropdownItemObject("B2", "-4", ID_FLOOR_NO_ALL));

            } else {
                dataSetFloorNo.add(new DropdownItemObject("L4", "4", ID_FLOOR_NO_ALL));
                dataSetFloorNo.add(new DropdownItemObject("L3", "3", ID_FLOOR_NO_ALL));
                dataSetFloorNo.add(new DropdownItemObject("L2", "2", ID_FLOOR_NO_ALL));
                dataSetFloorNo.add(new DropdownItemObject("L1", "1", ID_FLOOR_NO_ALL));
                dataSetFloorNo.add(new DropdownItemObject("LG1", "-1", ID_FLOOR_NO_ALL));
                dataSetFloorNo.add(new DropdownItemObject("LG2", "-2", ID_FLOOR_NO_ALL));
                dataSetFloorNo.add(new DropdownItemObject("B1", "-3", ID_FLOOR_NO_ALL));
                dataSetFloorNo.add(new DropdownItemObject("B2", "-4", ID_FLOOR_NO_ALL));
            }

            // Binding passes this controller as container, so show, hide and onSelectionChanged
            // are called from the dropdown views.
            dropdownFloorNo.bind(dataSetFloorNo, chooseFloorNo, this, ID_FLOOR_NO_ALL);

            dropdown_mask_out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // reset runs only if no list was opened while the mask animated out, so a list
                    // shown in the meantime stays visible.
                    if (currentDropdownList == null)
                        reset();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }
}
