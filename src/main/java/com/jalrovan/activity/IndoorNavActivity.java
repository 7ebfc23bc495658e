/*
 * Shows an indoor mall map where the user can change floors, search merchants, tap areas for
 * details and be guided from their position to a chosen destination. BackgroundService delivers
 * position updates and errors to onBgLocationReceived and onBgErrorReceived. These post them to
 * MessageHandler, and handleMessages then processes them on the activity's thread. Startup follows
 * a fixed order: onCreate builds the views, starts loading the building and wires the listeners.
 * The first onMapReady then starts location, opens any merchant passed in the intent and ends the
 * engine-initialising period. Navigation spreads its state over several methods: locPoint and
 * startFloorNo come from each position update, point and endFloorNo from the chosen destination,
 * and navFlag switches update handling into route-following mode.
 */
package com.jalrovan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.bridge.entity.Shop;
import com.example.bridge.third.activity.Detail;
import com.example.bridge.utils.BridgeGet;
import com.example.microdisk.R;
import com.quavonix.UilTool;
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
import com.jalrovan.tdmap.utils.EmptyStringUtil;
import com.victor.loading.rotate.RotateLoading;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with BackgroundService as its location listener and with the map view as its load
 * listener; both sets of callbacks drive the fields below.
 */
public class IndoorNavActivity extends Activity implements BackgroundLocationListener, OnMapLoadListener {
    private static final String TAG = IndoorNavActivity.class.getSimpleName();
    private static final int ID_POI_TYPE_ALL = 1;
    private static final int ID_FLOOR_NO_ALL = 0;
    /**
     * Static and set from outside through setForegroundCommandListener; startBgCommand and
     * stopBgCommand do nothing while it is null.
     */
    private static ForegroundCommandListener cmdListener = null;

    /**
     * Message codes for messageHandler: MSG_POSITION carries an IndoorLocation, MSG_ERROR a boxed
     * Integer error code.
     */
    private static final int MSG_POSITION = 1000;
    private static final int MSG_ERROR = 101;

    /**
     * Local error codes that showError handles next to the codes defined in Errors.
     */
    private static final int LOCAL_ERR_LOCATION_TIMEOUT = 1001;
    private static final int LOCAL_ERR_MAP_NOT_EXIST = 1002;

    /**
     * Built in a field initializer, so this Handler is bound to the thread that constructs the
     * activity; posting through it moves background callbacks onto that thread before any view or
     * map call.
     */
    private final Handler messageHandler = new MessageHandler(this);
    public static void setForegroundCommandListener(ForegroundCommandListener listener) {
        cmdListener = listener;
    }

    /**
     * Route returned by searchShortestPath in navToDestination; handleMessages passes it to
     * getMapPlan while navFlag is set.
     */
    JSONArray route;
    /**
     * Latest position in map coordinates, null until the first MSG_POSITION; startLocation and
     * navToDestination only toast while it is null.
     */
    TDPointF locPoint;

    // ui components
    ListView listView;
    private TextView progressTextView;
    private TextView routeTv;

    View mask;
    EditText searchEt;
    private Button locateBtn;
    Button stopNavBtn;
    ImageView logoIv;
    private RotateLoading rotateLoading;
    private Button zoomOutBtn;
    private Button zoomInBtn;
    Button backBtn;
    private Button toiletBtn;
    private Button escalatorBtn;
    private Button elevatorBtn;
    private Button serviceBtn;
    private RelativeLayout progressLayout;
    DropdownButton chooseFloorNo;
    DropdownListView dropdownFloorNo;
    TextView poiNameTv;
    TextView poiTypeTv;
    TextView poiLocationTv;
    Button shopDetailBtn;
    Button endBtn;
    View bottomView;

    // pop
    ListView tipLv;
    BaseAdapter tipAdapter;
    TipPopWindow tipPopWindow;
    View tip;
    /**
     * Static, so every instance of this activity reads the map view assigned by the most recent
     * initView.
     */
    private static MapView mMapView;

    // animate
    Animation dropdown_in;
    Animation dropdown_out;
    Animation dropdown_mask_out;

    RequestQueue mQueue;
    List<Poi> mPois;
    List<String> tips = new ArrayList<>();

    /**
     * Besides taps, requestShopInfo and the search tip click set this from a merchant's bounds
     * centre; endBtn copies it into endPoint as the navigation destination.
     */
    TDPointF point; // point click on map
    /**
     * True until two seconds after the first onMapReady; it only picks which toast is shown when
     * no position exists yet.
     */
    private boolean initFlag = true;
    // animate
    private ArrayList<PointF> posList = new ArrayList<PointF>();
    private TDPointF curPos;
    private float lastX = 0, lastY = 0;
    /**
     * True from navToDestination until stopNav; it switches handleMessages into route-following
     * mode while map taps are disabled.
     */
    private boolean navFlag = false;
    private boolean parkFlag = false;
    private boolean navOverFloorFlag = false;
    private boolean locatingFlag = false;
    private boolean inFence = false;
    private static final int LOCATION_RADIUS = 3;

    /**
     * Last target given to updateLocation; -1 marks that no position was placed yet, so the first
     * one is set without animation.
     */
    private float oldPosX = -1, oldPosY = -1;
    private int frameCounter = 0;
    /**
     * True while an animation runnable is stepping through posList; updateLocation rejects new
     * targets meanwhile.
     */
    private boolean animateFlag = false;

    /**
     * Building id passed to AppContext.init and, as a string, to every loadBuilding call.
     */
    private int mallId = 10001;
    /**
     * Floor number of the map on screen, in the form the floor table uses, such as "4" or "-3";
     * updated whenever code, the dropdown, a search pick or a position update loads a floor.
     */
    private String curFloorNO = "4";
    private String areaId;
    private int destFloorIndex;
    private int floorDiffCount = 0;

    /**
     * Merchant record parsed by parseData from the last successful shop request; the detail button
     * reads its idx.
     */
    private Shop mShop;

    /**
     * Created here but bound to the dropdown views only when initView calls init.
     */
    private DropdownButtonsController dropdownButtonsController = new DropdownButtonsController();

    /**
     * initView has to run first, because initMapConfig and setListener use the views it looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indoor_nav);
        point = new TDPointF();
        mPois = new ArrayList<>();
        initView();
        initMapConfig();
        setListener();
    }

    /**
     * Opens a merchant passed in by another screen. With an areaId extra it loads that merchant's
     * floor, focuses the merchant and fetches its details; without one it does nothing. It runs
     * once, 500 ms after the first onMapReady, so the merchant lookup runs against the loaded
     * building.
     */
    private void prepareBizz(){
        //extra from other activity
        areaId = getIntent().getStringExtra("areaId");
        if (!TextUtils.isEmpty(areaId)){
            Poi poi = mMapView.getMerchantByAreaId(areaId);
            // A merchant without a name is skipped. Otherwise the floor name is the part of the
            // map area id before the first '-', for example "B1" from "B1-07", which is then
            // turned into a floor number.
            if (!TextUtils.isEmpty(poi.getName())){
                //get floor name
                String floorName = poi.getMapAreaId().split("-")[0];
                //get floor num
                curFloorNO = ConvertUtil.floorName2floorNo(floorName);
                // Loads that floor with the merchant's poi id; chooseFloorNo is relabelled next so
                // the dropdown shows the loaded floor.
                mMapView.loadMap(curFloorNO, poi.getId());

                //choose floor
                chooseFloorNo.setText(ConvertUtil.floorNo2floorName(curFloorNO));

                requestShopInfo(areaId, true);
                mMapView.setPoiFocusById(poi.getId());
            }
        }
    }

    /**
     * Resets point to the merchant's bounds centre, then requests the shop record for areaId.
     * Volley delivers the response on the main thread to initShopData, which fills and shows the
     * bottom panel. Request errors are only logged.
     */
    private void requestShopInfo(final String areaId, boolean isFirst){

        // Replacing point drops any earlier tap; if the merchant or its bounds are missing, point
        // keeps TDPointF's initial values.
        point = new TDPointF();
        Poi poi = mMapView.getMerchantByAreaId(areaId);
        if (poi != null && poi.getBounds() != null) {
            point.set(poi.getBounds().centerX(), poi.getBounds().centerY());
        }
        StringRequest stringRequest = new StringRequest(BridgeGet.baseUrl +
                "iData/iForCustomer/interShopInfo.aspx?flag=ShowShopInfoDetailByDiTuWei&shopDiTuWei=" +
                areaId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //init shop data from server
                initShopData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
            }
        });
        mQueue.add(stringRequest);

    }

    /**
     * Hides the panel first, so it reappears only when a record parses. A "failure" flag shows the
     * server's message, or a fixed fallback when that message is empty. Only the first element of
     * the result array is used. A JSONException, including one thrown inside parseData, is printed
     * and leaves the panel hidden.
     */
    private void initShopData(String result) {
        bottomView.setVisibility(View.GONE);
        JSONObject object;
        try {
            object = new JSONObject(result);
            if (object.get("flag").equals("failure")) {
                String errMsg = object.getString("result");
                if (EmptyStringUtil.isEmpty(errMsg)) errMsg = "商户信息错误";
                Toast.makeText(getBaseContext(), errMsg, Toast.LENGTH_SHORT).show();
            } else {
                JSONArray array = object.getJSONArray("result");
                if (array == null) {
                    Toast.makeText(getBaseContext(), "商户信息错误", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject data = (JSONObject) array.get(0);
                    parseData(data);
                    // Clears the previous logo so it is not shown while UilTool loads the new
                    // image from the upload folder.
                    logoIv.setImageBitmap(null);
                    UilTool.disPlay(BridgeGet.baseUrl + "upload/" + mShop.getShopLogo(),
                            logoIv, R.drawable.circle_load_before_logo);
                    poiNameTv.setText(mShop.getShopName());
                    poiTypeTv.setText(mShop.getShopTypeName());
                    // Joins floor and room with '/', so floorNo "3" and roomNumb "12" display as "
                    // 3/12".
                    poiLocationTv.setText("   " + mShop.getFloorNo() + "/" + mShop.getRoomNumb());
                    shopDetailBtn.setVisibility(View.VISIBLE);
                    bottomView.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every key is read with getString, so a missing key throws before initShopData touches any
     * view; mShop is replaced before the reads.
     */
    private void parseData(JSONObject data) throws JSONException {
        mShop = new Shop();
        mShop.setIdx(data.getString("idx"));
        mShop.setFloorNo(data.getString("floorNo"));
        mShop.setShopName(data.getString("shopName"));
        mShop.setShopLogo(data.getString("shopLogo"));
        mShop.setShopTypeName(data.getString("shopTypeName"));
        mShop.setRoomNumb(data.getString("roomNumb"));
    }

    /**
     * Starts BackgroundService, registers this activity as its location listener, creates curLoc,
     * and after 200 ms asks cmdListener to start. startService returns null when the service
     * cannot be found, and that case is only logged. Because curLoc is created here, the code that
     * uses it runs only after the first onMapReady.
     */
    private void initLocation() {
        Intent serviceIntent = new Intent(getApplicationContext(), BackgroundService.class);
        if (getBaseContext().getApplicationContext().startService(serviceIntent) == null) {
            Log.e(TAG, "******** service start fail **********");
        }
        BackgroundService.setBgLocationListener(IndoorNavActivity.this);
        curLoc = new Location();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startBgCommand();
            }
        }, 200);
    }

    /**
     * AppContext.init runs before the building loads. The "findCar" option starts on floor "-3",
     * labelled B1 to match the floor table in DropdownButtonsController.init, and changes the
     * search hint. Otherwise the default floor "4" is loaded.
     */
    private void initMapConfig() {
        AppContext.init(getBaseContext(), mallId, "JALROVAN");
        if ("findCar".equals(getIntent().getStringExtra("opt"))){
            searchEt.setHint("请输入车牌号");
            curFloorNO = "-3";
            chooseFloorNo.setText("B1");
        }
        mMapView.loadBuilding(String.valueOf(mallId), curFloorNO);
        mMapView.setLocationIconResId(R.drawable.ic_locate);
        mMapView.setCompass(R.drawable.ic_compass,90.0f);
    }

    /**
     * Looks up every view the other methods use, creates the Volley queue and the search popup,
     * loads the dropdown animations and binds the floor dropdown. The animations must be loaded
     * before dropdownButtonsController.init, which attaches a listener to dropdown_mask_out.
     */
    private void initView() {
        mQueue = Volley.newRequestQueue(getBaseContext());

        listView = (ListView) findViewById(R.id.listView);
        mask = findViewById(R.id.mask);
        bottomView = findViewById(R.id.view_bottom);
        endBtn = (Button) bottomView.findViewById(R.id.btn_end);
        poiNameTv = (TextView) bottomView.findViewById(R.id.tv_poi_name);
        poiTypeTv = (TextView) bottomView.findViewById(R.id.tv_poi_type);
        poiLocationTv = (TextView) bottomView.findViewById(R.id.tv_poi_location);
        logoIv = (ImageView) bottomView.findViewById(R.id.iv_logo);
        shopDetailBtn = (Button) bottomView.findViewById(R.id.btn_start);
        backBtn = (Button) findViewById(R.id.back_btn);
        searchEt = (EditText) findViewById(R.id.etSearch);
        progressTextView = (TextView) findViewById(R.id.progressText);
        routeTv = (TextView) findViewById(R.id.tv_route);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        chooseFloorNo = (DropdownButton) findViewById(R.id.chooseType);
        dropdownFloorNo = (DropdownListView) findViewById(R.id.dropdownType);
        mMapView = (MapView) findViewById(R.id.mapView1);
        locateBtn = (Button) findViewById(R.id.locate_btn);
        stopNavBtn = (Button) findViewById(R.id.stop_nav);
        zoomInBtn = (Button) findViewById(R.id.zoomin);
        rotateLoading = (RotateLoading) findViewById(R.id.circleProgress);
        rotateLoading.start();
        zoomOutBtn = (Button) findViewById(R.id.zoomout);
        toiletBtn = (Button) findViewById(R.id.btn_toilet);
        escalatorBtn = (Button) findViewById(R.id.btn_escalator);
        elevatorBtn = (Button) findViewById(R.id.btn_elevator);
        serviceBtn = (Button) findViewById(R.id.btn_service);

        tip = getLayoutInflater().inflate(R.layout.tip_layout, null);
        tipPopWindow = new TipPopWindow(tip, false);

        dropdown_in = AnimationUtils.loadAnimation(getBaseContext(), R.anim.dropdown_in);
        dropdown_out = AnimationUtils.loadAnimation(getBaseContext(), R.anim.dropdown_out);
        dropdown_mask_out = AnimationUtils.loadAnimation(getBaseContext(), R.anim.dropdown_mask_out);

        dropdownButtonsController.init();
    }

    /**
     * Guards onMapReady so that its startup work runs only once, even if the map reports ready
     * again.
     */
    private boolean isFirstFlag = true;

    /**
     * Shows the progress overlay while a map loads; finish() treats a visible overlay as a request
     * to stop the background command instead of closing.
     */
    @Override
    public void onMapPrepare() {
        progressTextView.setText("正在加载地图，请稍侯");
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * All three delays run on the main thread: 200 ms inside initLocation to start the background
     * command, 500 ms to open an intent merchant, and 2000 ms to end the initialising period used
     * by the no-position toasts.
     */
    @Override
    public void onMapReady() {
        progressLayout.setVisibility(View.GONE);
        //start bg service and prepare bizz
        if (isFirstFlag){
            initLocation();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initFlag = false;
                }
            }, 2000);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    prepareBizz();
                }
            }, 500);

            isFirstFlag = false;
        }

    }

    /**
     * Only hides the overlay; the map error itself is not shown to the user.
     */
    @Override
    public void onMapError(OnMapLoadListener.TMapError mapError) {
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Wires buttons, search, the dropdown mask and the map callbacks. The MapGestureListener
     * installed here is removed by navToDestination and installed again by stopNav.
     */
    private void setListener() {
        // Each facility button asks the map to focus areas of one type, and MyAreaDrawer.drawFocus
        // then fills them with that type's colour.
        toiletBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        stopNavBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopNav();
            }
        });

        searchEt.addTextChangedListener(searchTextWatcher);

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

        locateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show wait loading dialog
                progressTextView.setText(R.string.locating);
                progressLayout.setVisibility(View.VISIBLE);
                // The 500 ms delay lets the overlay appear before locating. locateRequested is set so the
                // next fix also switches to the located floor.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 进行定位操作
                        // 开始定位
                        locateRequested = true;
                        // startLocation uses whatever position is already stored, and the overlay
                        // is hidden right after, whether or not a position existed.
                        startLocation();
                        progressLayout.setVisibility(View.INVISIBLE);
                    }
                }, 500);
            }
        });

        // Starts navigation to point on the floor now on screen. A point whose x is not above zero
        // counts as unset and only produces a toast. The old path is cleared before
        // navToDestination draws a new one.
        endBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, point.toString());
                if (point.x > 0) {
                    endPoint.set(point);
                    endFloorNo = curFloorNO;
                    mMapView.clearPath();
                    navToDestination();
                    bottomView.setVisibility(View.GONE);
                } else {
                    Toast.makeText(getBaseContext(), "地图信息正在初始化，请稍后再试", Toast.LENGTH_SHORT).show();
                    bottomView.setVisibility(View.GONE);
                }

            }
        });

        // Opens the detail screen for mShop and then calls finish; an empty idx only produces a
        // toast. In the code here, only a successful shop request makes this button visible, and
        // that request is what sets mShop.
        shopDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mShop.getIdx())) {
                    Toast.makeText(getBaseContext(), "该店铺暂无详情信息~~", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(getBaseContext(),Detail.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("idx", mShop.getIdx()));
                    finish();
                }
            }
        });

        // Tapping the dimming mask closes the open dropdown through hide.
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropdownButtonsController.hide();
            }
        });

        mMapView.setOnPoiChangedListener(mMapViewPoiChangedListener);
        mMapView.setOnMapChangedListener(mMapViewMapChangedListener);
        mMapView.setAreaDrawer(new MyAreaDrawer());
        mMapView.setOnGestureListener(new MapGestureListener());
        mMapView.setOnMapLoadListener(this);
    }

    /**
     * A floor change clears the map marks, which removes merchant labels placed by drawFocus on
     * the previous floor.
     */
    private OnMapChangedListener mMapViewMapChangedListener = new OnMapChangedListener() {
        @Override
        public void onFloorChanged(String buildingNo, String floorNo) {
            String text = String.format("MapChanged to %s-%s", buildingNo, floorNo);
            if (mMapView != null) {
                mMapView.clearMark();
                Log.e(TAG, text);
            }
        }

        @Override
        public void onZoomChanged(float zoomLevel) {
            Log.e(TAG, "onZoomChanged: level=" + zoomLevel);
        }

        @Override
        public void onVisibleAreaChanged(RectF mapVisibleArea, Rect screenUsedArea) {
        }
    };


    private OnPoiChangedListener mMapViewPoiChangedListener = new OnPoiChangedListener() {
        @Override
        public void onPoiChanged(Poi poi, Point screenPoint, boolean isHighlight) {

        }
    };

    /**
     * Fills a focused area with a colour chosen by its type, drawing only the path and no outline.
     * When the area has a matrix, it is applied between save and restore so it does not affect
     * later drawing. Merchants also get a name label marked at the area centre on curFloorNO.
     * Other types fall back to DefaultAreaDrawer, and highlighting draws nothing.
     */
    private class MyAreaDrawer extends DefaultAreaDrawer {

        @Override
        public void drawFocus(Canvas c, Area area) {
            // Every focus draw starts by clearing marks, so a merchant label from an earlier draw
            // is removed before a new one is placed.
            mMapView.clearMark();
            if (area.getType() == Poi.TPoiType.elevator) {
                Paint paint = new Paint();
                paint.setColor(getResources().getColor(R.color.sand_dark));

                Matrix m = area.getMatrix();
                if (null != m) {
                    c.save();
                    c.concat(m);
                    // 画自己，不画边框
                    c.drawPath(area.getPath(), paint);
                    c.restore();
                } else {
                    c.drawPath(area.getPath(), paint);
                }
            } else if (area.getType() == Poi.TPoiType.toilet) {
                Paint paint = new Paint();
                paint.setColor(getResources().getColor(R.color.green));
                Matrix m = area.getMatrix();
                if (null != m) {
                    c.save();
                    c.concat(m);
                    // 画自己，不画边框
                    c.drawPath(area.getPath(), paint);
                    c.restore();
                } else {
                    c.drawPath(area.getPath(), paint);
                }
            } else if (area.getType() == Poi.TPoiType.escalator) {
                Paint paint = new Paint();
                paint.setColor(getResources().getColor(R.color.blood_darker));
                Matrix m = area.getMatrix();
                if (null != m) {
                    c.save();
                    c.concat(m);
                    // 画自己，不画边框
                    c.drawPath(area.getPath(), paint);
                    c.restore();
                } else {
                    c.drawPath(area.getPath(), paint);
                }
            } else if (area.getType() == Poi.TPoiType.parking) {
                Paint paint = new Paint();
                paint.setColor(getResources().getColor(R.color.sea_darker));
                Matrix m = area.getMatrix();
                if (null != m) {
                    c.save();
                    c.concat(m);
                    // 画自己，不画边框
                    c.drawPath(area.getPath(), paint);
                    c.restore();
                } else {
                    c.drawPath(area.getPath(), paint);
                }
            } else if (area.getType() == Poi.TPoiType.service) {
                Paint paint = new Paint();
                paint.setColor(getResources().getColor(R.color.blood_dark));
                Matrix m = area.getMatrix();
                if (null != m) {
                    c.save();
                    c.concat(m);
                    // 画自己，不画边框
                    c.drawPath(area.getPath(), paint);
                    c.restore();
                } else {
                    c.drawPath(area.getPath(), paint);
                }
            } else if (area.getType() == Poi.TPoiType.merchant) {
                Paint paint = new Paint();
                paint.setColor(getResources().getColor(R.color.sky_dark));
                // This TextView is only handed to setMarkBmpByView as the mark's content; it is
                // never added to a layout.
                TextView tv = new TextView(getBaseContext());
                tv.setBackgroundResource(R.drawable.ic_bg);
                tv.setTextColor(getResources().getColor(R.color.white));
                tv.setTextSize(20);
                tv.setText(area.getName());
                mMapView.setMarkBmpByView(tv);
                mMapView.mark(curFloorNO, area.getCxy().x, area.getCxy().y);
                Matrix m = area.getMatrix();
                if (null != m) {
                    c.save();
                    c.concat(m);
                    // 画自己，不画边框
                    c.drawPath(area.getPath(), paint);
                    c.restore();
                } else {
                    c.drawPath(area.getPath(), paint);
                }
            }
            else {
                super.drawFocus(c, area);
            }
        }

        @Override
        public void drawHighlight(Canvas canvas, Area area) {

        }
    }

    /**
     * Centres the map on the last position and places the marker there. With no position yet it
     * only shows a toast, and initFlag chooses the message.
     */
    private void startLocation() {
        if (locPoint == null) {
            if (initFlag) {
                Toast.makeText(getBaseContext(), "定位引擎初始化中，请稍后再试", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "您当前位置不在商场范围内或您的网络不通畅，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        } else {
            // The marker is put on the displayed floor at the last fix, not on the fix's own
            // floor. The floor switch happens on the next fix because locateRequested is set.
            curLoc.setFloorId(curFloorNO);
            curLoc.setX(locPoint.x);
            curLoc.setY(locPoint.y);
            curLoc.setBuildingId(String.valueOf(mallId));
            saveLoc = new Location(curLoc);
            mMapView.setLocation(saveLoc);
            mMapView.setCenter(locPoint);
        }
    }

    /**
     * Handles taps outside navigation. It converts the screen point to map coordinates, stores it
     * in point and fills the bottom panel according to the tapped poi's type. Named merchants
     * trigger a server lookup. Facility types use fixed texts with the current floor name. Parking
     * uses the poi name as both title and space.
     */
    private class MapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The panel is hidden on every tap and shown again only for a recognised poi type.
            bottomView.setVisibility(View.GONE);
            int x = Math.round(e.getX());
            int y = Math.round(e.getY());
            if (x > 0 && y > 0) {
                TDPointF tempPoint = mMapView.screenPointToMap(new Point(x, y));
                // A map coordinate at or below zero counts as off the map: the tap returns false
                // and point keeps its previous value.
                if (tempPoint.x <= 0 || tempPoint.y <= 0) {
                    return false;
                } else {
                    point = tempPoint;
                }
                mMapView.setClickPoiOnScreen(new Point(x, y));

                Poi poi = mMapView.getPoiByScreen(new Point(x, y));
                if (poi != null && poi.getType() != null) {
                    if (poi.getType() == Poi.TPoiType.none) {
                        bottomView.setVisibility(View.GONE);
                        mMapView.clearMark();
                    } else if (poi.getType() == Poi.TPoiType.merchant) {
                        if (poi.getName() != null) {
                            requestShopInfo(poi.getMapAreaId(), false);
                        } else {
                            poiNameTv.setText("");
                            bottomView.setVisibility(View.INVISIBLE);
                            Toast.makeText(getBaseContext(), "该商家未启用导航功能", Toast.LENGTH_SHORT).show();
                        }
                    } else if (poi.getType() == Poi.TPoiType.toilet) {
                        logoIv.setImageResource(R.drawable.ic_toilet_logo);
                        poiNameTv.setText("卫生间");
                        poiTypeTv.setText("卫生间");
                        poiLocationTv.setText(ConvertUtil.floorNo2floorName(curFloorNO));
                        shopDetailBtn.setVisibility(View.INVISIBLE);
                        bottomView.setVisibility(View.VISIBLE);
                    } else if (poi.getType() == Poi.TPoiType.escalator) {
                        logoIv.setImageResource(R.drawable.ic_escalator_logo);
                        poiNameTv.setText("自动扶梯");
                        poiTypeTv.setText("自动扶梯");
                        poiLocationTv.setText(ConvertUtil.floorNo2floorName(curFloorNO));
                        shopDetailBtn.setVisibility(View.INVISIBLE);
                        bottomView.setVisibility(View.VISIBLE);
                    } else if (poi.getType() == Poi.TPoiType.elevator) {
                        logoIv.setImageResource(R.drawable.ic_elevator_logo);
                        poiNameTv.setText("直梯");
                        poiTypeTv.setText("直梯");
                        poiLocationTv.setText(ConvertUtil.floorNo2floorName(curFloorNO));
                        shopDetailBtn.setVisibility(View.INVISIBLE);
                        bottomView.setVisibility(View.VISIBLE);
                    } else if (poi.getType() == Poi.TPoiType.service) {
                        logoIv.setImageResource(R.drawable.ic_service_logo);
                        poiNameTv.setText("服务台");
                        poiTypeTv.setText("服务台");
                        poiLocationTv.setText(ConvertUtil.floorNo2floorName(curFloorNO));
                        shopDetailBtn.setVisibility(View.INVISIBLE);
                        bottomView.setVisibility(View.VISIBLE);
                    } else if (poi.getType() == Poi.TPoiType.cashier) {
                        logoIv.setImageResource(R.drawable.ic_pay_logo);
                        poiNameTv.setText("收银台");
                        poiTypeTv.setText("收银台");
                        poiLocationTv.setText(ConvertUtil.floorNo2floorName(curFloorNO));
                        shopDetailBtn.setVisibility(View.INVISIBLE);
                        bottomView.setVisibility(View.VISIBLE);
                    } else if (poi.getType() == Poi.TPoiType.stair) {
                        logoIv.setImageResource(R.drawable.ic_stair_logo);
                        poiNameTv.setText("楼梯");
                        poiTypeTv.setText("楼梯");
                        poiLocationTv.setText(ConvertUtil.floorNo2floorName(curFloorNO));
                        shopDetailBtn.setVisibility(View.INVISIBLE);
                        bottomView.setVisibility(View.VISIBLE);
                    } else if (poi.getType() == Poi.TPoiType.parking) {
                        mMapView.clearMark();
                        logoIv.setImageResource(R.drawable.ic_mycar);
                        poiNameTv.setText(poi.getName());
                        poiTypeTv.setText("停车位");
                        poiLocationTv.setText(ConvertUtil.floorNo2floorName(curFloorNO) + "/" + poi.getName());
                        shopDetailBtn.setVisibility(View.INVISIBLE);
                        bottomView.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Non-empty text replaces mPois with the merchants whose names match and rebuilds tips in
        // the same order, so a tip's position indexes its poi in mPois. Empty text, including the
        // reset after a pick, changes nothing.
        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s.toString())) {
                mPois.clear();
                if (mMapView.getMerchantByName(s.toString()) != null) {
                    mPois.addAll(mMapView.getMerchantByName(s.toString()));
                    tips.clear();
                    for (int i = 0; i < mPois.size(); i++) {
                        // Each tip is the name followed by the floor name, so merchant "A" on
                        // floor "2" becomes "A   --    " plus floor 2's display name.
                        tips.add(mPois.get(i).getName() + "   --    " + ConvertUtil.floorNo2floorName(mPois.get(i).getFloorId()));
                    }
                    tipAdapter.notifyDataSetChanged();
                    tipPopWindow.showAsDropDown(searchEt);
                }
            }
        }
    };


    /**
     * Keeps at most one dropdown open. show closes the previous list before opening the new one,
     * and hide animates the open list and the mask away. reset runs from init and again when the
     * mask fade-out ends with nothing open; it forces the floor dropdown and the mask hidden.
     */
    private class DropdownButtonsController implements DropdownListView.Container {

        private DropdownListView currentDropdownList;
        private List<DropdownItemObject> dataSetFloorNo = new ArrayList<>();

        @Override
        public void show(DropdownListView list) {
            if (currentDropdownList != null) {
                currentDropdownList.clearAnimation();
                currentDropdownList.startAnimation(dropdown_out);
                currentDropdownList.setVisibility(View.GONE);
                currentDropdownList.button.setChecked(false);
            }
            currentDropdownList = list;
            mask.clearAnimation();
            mask.setVisibility(View.VISIBLE);
            currentDropdownList.clearAnimation();
            currentDropdownList.startAnimation(dropdown_in);
            currentDropdownList.setVisibility(View.VISIBLE);
            currentDropdownList.button.setChecked(true);
        }

        @Override
        public void hide() {
            if (currentDropdownList != null) {
                currentDropdownList.clearAnimation();
                currentDropdownList.startAnimation(dropdown_out);
                currentDropdownList.button.setChecked(false);
                mask.clearAnimation();
                mask.startAnimation(dropdown_mask_out);
            }
            // Closing a dropdown also hides the bottom panel, even when no list was open.
            bottomView.setVisibility(View.GONE);
            currentDropdownList = null;
        }

        /**
         * Reloads the building at the chosen floor's value and records it, so picking "LG1" loads
         * floor "-1".
         */
        @Override
        public void onSelectionChanged(DropdownListView list) {
            if (list == dropdownFloorNo) {
                mMapView.loadBuilding(String.valueOf(mallId), list.current.value);
                curFloorNO = list.current.value;
            }
        }

        void reset() {
            chooseFloorNo.setChecked(false);
            dropdownFloorNo.setVisibility(View.GONE);
            mask.setVisibility(View.GONE);
            dropdownFloorNo.clearAnimation();
            mask.clearAnimation();
        }

        /**
         * Each display name maps to the floor number that loadBuilding and curFloorNO receive:
         * "L4" to "4" down to "L1" to "1", then "LG1" to "-1", "LG2" to "-2", "B1" to "-3" and
         * "B2" to "-4".
         */
        void init() {
            reset();
            dataSetFloorNo.add(new DropdownItemObject("L4", "4", ID_FLOOR_NO_ALL));
            dataSetFloorNo.add(new DropdownItemObject("L3", "3", ID_FLOOR_NO_ALL));
            dataSetFloorNo.add(new DropdownItemObject("L2", "2", ID_FLOOR_NO_ALL));
            dataSetFloorNo.add(new DropdownItemObject("L1", "1", ID_FLOOR_NO_ALL));
            dataSetFloorNo.add(new DropdownItemObject("LG1", "-1", ID_FLOOR_NO_ALL));
            dataSetFloorNo.add(new DropdownItemObject("LG2", "-2", ID_FLOOR_NO_ALL));
            dataSetFloorNo.add(new DropdownItemObject("B1", "-3", ID_FLOOR_NO_ALL));
            dataSetFloorNo.add(new DropdownItemObject("B2", "-4", ID_FLOOR_NO_ALL));
            dropdownFloorNo.bind(dataSetFloorNo, chooseFloorNo, this, 0);
            dropdown_mask_out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Resets only if no list was opened while the fade ran, so a show during the
                    // animation is not undone.
                    if (currentDropdownList == null) {
                        reset();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Popup shown under the search box with one row per tip; initView creates it once, with
     * autoFocus false.
     */
    class TipPopWindow extends BasePopWindow {

        public TipPopWindow(View view, boolean autoFocus) {
            super(view, autoFocus);
            setOutsideTouchable(true);
            setFocusable(autoFocus);
            setTouchable(true);

            setBackgroundDrawable(new BitmapDrawable(IndoorNavActivity.this.getResources(), (Bitmap) null));
            // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        }

        @Override
        public void initData() {

        }

        /**
         * Builds the tip adapter. Rows read tips by position, and a row click uses the same
         * position in mPois, which relies on the two lists being filled together by the search
         * watcher.
         */
        @Override
        public void findViews() {
            tipLv = (ListView) view.findViewById(R.id.lv_tip);
            tipAdapter = new BaseAdapter() {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    ViewHolder viewHolder;
                    if (convertView == null) {
                        viewHolder = new ViewHolder();
                        convertView = getLayoutInflater().inflate(R.layout.list_shop,
                                null);
                        viewHolder.name = (TextView) convertView.findViewById(R.id.tv_tip);
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }
                    viewHolder.name.setText(tips.get(position));
                    // Hides the keyboard, relabels the floor dropdown and loads the poi's floor if
                    // it differs. After 500 ms it focuses the poi, sets point to the poi's bounds
                    // centre and fills the panel. The popup is dismissed at once.
                    viewHolder.name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null)
                                imm.hideSoftInputFromWindow(getWindow().getDecorView()
                                        .getWindowToken(), 0);
                            chooseFloorNo.setText(ConvertUtil
                                    .floorNo2floorName(mPois.get(position).getFloorId()));
                            if (!mPois.get(position).getFloorId().equals(curFloorNO)) {
                                mMapView.loadMap(mPois.get(position).getFloorId());
                                curFloorNO = mPois.get(position).getFloorId();
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mMapView.setPoiFocusById(mPois.get(position).getId());
                                    if (mPois.get(position) != null && mPois.get(position).getBounds() != null) {
                                        point.set(mPois.get(position).getBounds().centerX(), mPois.get(position).getBounds().centerY());
                                    }
                                    poiNameTv.setText(mPois.get(position)
                                            .getName());
                                    // Area ids starting with "B4" or "B3" are shown as parking
                                    // spaces from local data; any other id goes through
                                    // requestShopInfo.
                                    if (mPois.get(position).getMapAreaId().substring(0, 2).equals("B4") || mPois.get(position).getMapAreaId().substring(0, 2).equals("B3")) {
                                        mMapView.clearMark();
                                        logoIv.setImageResource(R.drawable.ic_mycar);
                                        poiNameTv.setText(mPois.get(position).getName());
                                        poiTypeTv.setText("停车位");
                                        poiLocationTv.setText(ConvertUtil.floorNo2floorName(mPois.get(position).getFloorId()) + "/" + mPois.get(position).getName());
                                        shopDetailBtn.setVisibility(View.INVISIBLE);
                                        bottomView.setVisibility(View.VISIBLE);
                                    } else {
                                        requestShopInfo(mPois.get(position).getMapAreaId(), false);
                                    }
                                    // Clearing the search box runs the watcher again with empty
                                    // text, which leaves mPois and tips untouched.
                                    searchEt.setText("");
                                }
                            }, 500);
                            dismiss();
                        }
                    });
                    return convertView;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public Object getItem(int position) {
                    return tips.get(position);
                }

                @Override
                public int getCount() {
                    return tips.size();
                }
            };
            tipLv.setAdapter(tipAdapter);
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }

    }

    /**
     * Needs a position first: without locPoint it shows the same toasts as startLocation.
     * Otherwise it enters navigation, disabling map taps and the locate button. It computes the
     * route from the position on startFloorNo to endPoint on endFloorNo, draws it with a 10-pixel
     * accent stroke and places the marker.
     */
    private void navToDestination() {
        if (locPoint == null) {
            if (initFlag) {
                Toast.makeText(getBaseContext(), "定位引擎初始化中，请稍后再试", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "您当前位置不在商场范围内或您的网络不通畅，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        } else {
            mMapView.setOnGestureListener(null);
            navFlag = true;
            locateBtn.setVisibility(View.INVISIBLE);
            count = 0;
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.colorAccent));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(10);
            route = mMapView.searchShortestPath(startFloorNo, endFloorNo, locPoint, endPoint);
            // The floor-change icons depend on direction. From "-1" to "3" the up icon comes
            // before the down icon; from "3" to "-1", or between equal floors, the order is
            // reversed.
            if (Integer.parseInt(startFloorNo) < Integer.parseInt(endFloorNo)) {
                mMapView.setPath(BitmapFactory.decodeResource(getResources(), R.drawable.ic_start), BitmapFactory.decodeResource(getResources(), R.drawable.ic_end), BitmapFactory.decodeResource(getResources(), R.drawable.up), BitmapFactory.decodeResource(getResources(), R.drawable.down), paint, route);
            } else {
                mMapView.setPath(BitmapFactory.decodeResource(getResources(), R.drawable.ic_start), BitmapFactory.decodeResource(getResources(), R.drawable.ic_end), BitmapFactory.decodeResource(getResources(), R.drawable.down), BitmapFactory.decodeResource(getResources(), R.drawable.up), paint, route);
            }
            // The marker starts at the position projected onto the start floor by
            // calVerticalPointF.
            curLoc.setFloorId(startFloorNo);
            curLoc.setX(mMapView.calVerticalPointF(locPoint, startFloorNo).x);
            curLoc.setY(mMapView.calVerticalPointF(locPoint, startFloorNo).y);
            mMapView.setLocation(curLoc);
        }
    }

    private void startBgCommand() {
        if (cmdListener != null)
            cmdListener.onStartCommand();
    }

    /**
     * Also hides the overlay, which is what lets a later finish() actually close the activity.
     */
    private void stopBgCommand() {
        progressLayout.setVisibility(View.GONE);
        if (cmdListener != null)
            cmdListener.onStopCommand();
    }

    /**
     * Only forwards the position to messageHandler, so all view and map work happens in
     * handleMessages on the handler's thread.
     */
    @Override
    public void onBgLocationReceived(final IndoorLocation location) {
        Log.i(TAG,
                "*****IndoorLocation x:" + location.getX() + ", y:" + location.getY() + ", buildingId:"
                        + location.getBuildingId());
        Message msg = messageHandler.obtainMessage();
        msg.what = MSG_POSITION;
        msg.obj = location;
        msg.sendToTarget();
    }

    /**
     * Forwards the error code to messageHandler as a boxed Integer for handleMessages.
     */
    @Override
    public void onBgErrorReceived(final int err) {
        Message msg = messageHandler.obtainMessage();
        msg.what = MSG_ERROR;
        msg.obj = err;
        msg.sendToTarget();
    }

    /**
     * Holds the activity weakly, so queued messages do not keep a destroyed activity reachable;
     * messages that arrive after it is collected are dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<IndoorNavActivity> actRef;

        MessageHandler(IndoorNavActivity activity) {
            actRef = new WeakReference<IndoorNavActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IndoorNavActivity act = actRef.get();
            if (act != null) {
                act.handleMessages(msg);
            }
        }
    }

    /**
     * Floor of the latest position, empty until the first MSG_POSITION; it is the start floor for
     * routing.
     */
    private String startFloorNo = "";
    /**
     * Floor that was on screen when the destination was chosen through endBtn.
     */
    private String endFloorNo = "";
    private TDPointF startPoint = new TDPointF();
    private TDPointF endPoint = new TDPointF();
    private int count = 0;
    /**
     * Marker location reused for navigation and startLocation; created in initLocation.
     */
    Location curLoc;
    /**
     * Marker location set outside navigation by startLocation or a located floor switch.
     */
    Location saveLoc;

    /**
     * Reverses navToDestination: it restores the locate button and map taps, removes the path and
     * the marker, and hides the route controls. oldPosX and oldPosY are kept, so the next
     * navigation animates from the last marker position.
     */
    private void stopNav() {
        locateBtn.setVisibility(View.VISIBLE);
        mMapView.clearPath();
        mMapView.clearLocation();
        stopNavBtn.setVisibility(View.GONE);
        routeTv.setVisibility(View.GONE);
        mMapView.setOnGestureListener(new MapGestureListener());
        navFlag = false;
    }

    /**
     * Maps service and local error codes to string resources, with a generic message for any other
     * code, and shows it as a toast.
     */
    private void showError(int err) {
        String errMsg;
        switch (err) {
            case Errors.ERR_WIFI_DISABLED:
                errMsg = getResources().getString(R.string.err_wifi_disabled);
                break;
            case Errors.ERR_SERVICE:
                errMsg = getResources().getString(R.string.err_svc);
                break;
            case LOCAL_ERR_MAP_NOT_EXIST:
                errMsg = getResources().getString(R.string.err_read_map);
                break;
            case LOCAL_ERR_LOCATION_TIMEOUT:
                errMsg = getResources().getString(R.string.indoor_location_fail);
                break;
            case Errors.ERR_LOCATION_FAIL:
                errMsg = getResources().getString(R.string.err_pos_fail);
                break;
            default:
                errMsg = getResources().getString(R.string.err_unknown);
                break;
        }
        Toast.makeText(getBaseContext(), errMsg, Toast.LENGTH_SHORT).show();
    }

    private boolean isFirst = true;

    /**
     * An error hides the overlay and stops the background command. Each position update sets
     * startFloorNo and locPoint. Outside navigation, it changes floor only after a locate request.
     * During navigation it follows the position's floor, updates the route hint and animates the
     * marker.
     */
    private void handleMessages(Message msg) {
        switch (msg.what) {
            case MSG_ERROR:
                progressLayout.setVisibility(View.INVISIBLE);
                stopBgCommand();
                break;

            case MSG_POSITION:
                progressLayout.setVisibility(View.INVISIBLE);
                IndoorLocation location = (IndoorLocation) msg.obj;

                startFloorNo = location.getFloorNo();
                locPoint = new TDPointF((float) location.getX(), (float) location.getY());

                if (!navFlag) {
                    routeTv.setVisibility(View.INVISIBLE);
                    // after a locate request, switch to the located floor
                    if (locateRequested){
                        locateRequested = false;
                        // Only a position on another floor reloads the map and places saveLoc; on
                        // the same floor the request is used up without moving anything.
                        if (!location.getFloorNo().equals(curFloorNO)) {
                            chooseFloorNo.setText(ConvertUtil.floorNo2floorName(startFloorNo));
                            mMapView.loadBuilding(String.valueOf(mallId), startFloorNo);
                            curFloorNO = startFloorNo;
                            saveLoc = new Location();
                            saveLoc.setFloorId(startFloorNo);
                            saveLoc.setX(locPoint.x);
                            saveLoc.setY(locPoint.y);
                            mMapView.setLocation(saveLoc);
                        }
                    }
                } else {
                    routeTv.setVisibility(View.VISIBLE);
                    TDPointF showPoint;
                    // The floor plan for the route is cast to ArrayList<Integer>; the hint loop
                    // below looks up curFloorNO in it.
                    ArrayList<Integer> floors = (ArrayList<Integer>) mMapView.getMapPlan(route);
                    // During navigation the map always follows the floor of the latest position,
                    // and the dropdown label follows too.
                    if (!location.getFloorNo().equals(curFloorNO)) {
                        chooseFloorNo.setText(ConvertUtil.floorNo2floorName(startFloorNo));
                        mMapView.loadBuilding(String.valueOf(mallId), startFloorNo);
                        curFloorNO = startFloorNo;
                    }
                    if (locPoint != null && !TextUtils.isEmpty(curFloorNO)) {
                        showPoint = mMapView.calVerticalPointF(locPoint, curFloorNO);
                        curLoc.setBuildingId(String.valueOf(mallId));
                        curLoc.setFloorId(curFloorNO);
                        stopNavBtn.setVisibility(View.VISIBLE);
                        // When start and destination floors differ, the current floor is found in
                        // the plan and the next one is named. With plan [4, 2, 1] on floor "2",
                        // the hint names floor 1. If the current floor is missing from the plan or
                        // is its last entry, the hint keeps its previous text.
                        if ((Integer.parseInt(startFloorNo) != Integer.parseInt(endFloorNo))) {
                            // 楼层需要变化
                            for (int i = 0; i < floors.size() - 1; ++i) {
                                if (("" + String.valueOf(floors.get(i))).equals(curFloorNO)) {
                                    routeTv.setText("请先前往" + ConvertUtil.floorNo2floorName("" + String.valueOf(floors.get(i + 1))) + "楼");
                                }
                            }
                        } else {
                            routeTv.setText("请按路径指示到目的地");
                        }
                        // Moves the marker toward the position projected onto the floor on screen;
                        // if an animation is still running, updateLocation drops this update.
                        updateLocation(showPoint.x, showPoint.y);
                    }
                }

                break;

            default:
                progressLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Moves the navigation marker to (toX, toY) and returns false only when an earlier animation
     * is still running, in which case the move is dropped. The first call places the marker
     * directly. Later calls with a new point get interpolated points from AnimUtils.getAnimPoints
     * and step through them on a Handler, one point every AnimUtils.getFrameInterval, dividing
     * each coordinate by 1000 before setting it. A call with the same point as last time does
     * nothing.
     */
    public boolean updateLocation(float toX, float toY) {
        boolean flag = true;

        if (oldPosX < 0 || oldPosY < 0) {
            // first run
            curLoc.setX(toX);
            curLoc.setY(toY);
            mMapView.setLocation(curLoc);

            oldPosX = toX;
            oldPosY = toY;
        } else {
            if (!animateFlag) {
                animateFlag = true;

                final Handler mHandler = new Handler();
                final Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        float mapX = curPos.x;
                        float mapY = curPos.y;
                        curLoc.setX(mapX / 1000);
                        curLoc.setY(mapY / 1000);
                        mMapView.setLocation(curLoc);

                        frameCounter++;
                        // frameCounter is incremented before the check, so a list of n points
                        // shows n frames and then clears animateFlag.
                        if (frameCounter == posList.size()) {
                            mHandler.removeCallbacks(this);
                            animateFlag = false;
                        } else {
                            curPos = new TDPointF(posList.get(frameCounter).x, posList.get(frameCounter).y);
                            mHandler.postDelayed(this, AnimUtils.getFrameInterval());
                        }
                    }
                };

                // same to old pos, do nothing
                if (toX == oldPosX && toY == oldPosY) {
                    animateFlag = false;
                } else {
                    frameCounter = 0;
                    posList.clear();

                    PointF fromPoint = new PointF(oldPosX, oldPosY);
                    PointF toPoint = new PointF(toX, toY);
                    posList = AnimUtils.getAnimPoints(fromPoint, toPoint);

                    if (posList.size() > 0) {
                        curPos = new TDPointF(posList.get(frameCounter).x, posList.get(frameCounter).y);
                        mHandler.post(myRunnable);
                    }

                    // The target becomes the next animation's start as soon as this one is
                    // scheduled, not when it finishes.
                    oldPosX = toX;
                    oldPosY = toY;
                }
            } else {
                flag = false;
            }
        }

        return flag;
    }

    /**
     * Stops the background command, then the service, and unregisters the map listener before the
     * platform teardown; a false result from stopService is only logged.
     */
    @Override
    public void onDestroy() {
        stopBgCommand();

        Intent serviceIntent = new Intent(getBaseContext().getApplicationContext(), BackgroundService.class);
        boolean result = getBaseContext().getApplicationContext().stopService(serviceIntent);
        if (!result) {
            Log.e(TAG, "******** error stop service *******");
        }

        mMapView.unregisterListener();

        super.onDestroy();
    }

    /**
     * While the overlay is visible, the first call only stops the background command and hides the
     * overlay, keeping the activity open; the next call closes it. The back button and the detail
     * button both end up here.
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
     * Holds a tip row's text view, stored on the recycled row through setTag.
     */
    private static class ViewHolder {
        TextView name;
    }

    /**
     * Set by the locate button; the next position update outside navigation clears it and switches
     * the map to that position's floor.
     */
    private boolean locateRequested = false;
}
