/*
 * Loads building 10001 into a MapView inside a bare activity, either from standIn.server or, with
 * no network, from SD-card cache files written from the same data folder, then checks queries,
 * routing, drawing and load errors. load sets up AppContext, attaches a 1000×600 view, keeps the
 * last error from the listener, starts loadBuilding and idles until ready or failed; tests then
 * read isMapReady or error. Routing tests compare the "x,y" Points of each floor leg in the JSON
 * from searchShortestPath, and drawing tests render to a bitmap and read pixels at map points
 * converted through mapPointToScreen. TopologyGraph and two HTTP reply classes are also tested
 * alone.
 */
package com.jalrovan.tdmap.map;

import static com.example.standin.StandInRule.idleUntil;
import static com.example.standin.StandInRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.example.microdisk.R;
import com.example.standin.StandInRule;
import com.jalrovan.tdmap.bean.Floor;
import com.jalrovan.tdmap.bean.Poi;
import com.jalrovan.tdmap.bean.TDPointF;
import com.jalrovan.tdmap.bean.location.Location;
import com.jalrovan.tdmap.bean.route.RoadSegment;
import com.jalrovan.tdmap.config.AppContext;
import com.jalrovan.tdmap.httpBase.HttpTaskParams;
import com.jalrovan.tdmap.map.interfaces.OnMapLoadListener;
import com.jalrovan.tdmap.response.SimpleJsonObjectResponse;
import com.jalrovan.tdmap.response.StringStreamResponse;
import com.jalrovan.tdmap.svg.Area;
import com.jalrovan.tdmap.utils.CachePaths;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Building 10001 from the map data in stubs/server/data/map (MAP_CONTRACT.md). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {

    /**
     * A relative path, resolved against the folder the tests run in.
     */
    private static final String DATA = "stubs/server/data/map/";

    @Rule public final StandInRule standIn = new StandInRule();
    private MapView mapView;
    private OnMapLoadListener.TMapError error;

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(DATA + name).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Idling after setContentView lays the view out at 1000×600 before loading; idleUntil also
     * returns on an error, so callers check which one happened.
     */
    private void load(String floor) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(activity, 10001, "JALROVAN");
        mapView = new MapView(activity);
        activity.setContentView(mapView, new ViewGroup.LayoutParams(1000, 600));
        shadowOf(Looper.getMainLooper()).idle();
        mapView.setOnMapLoadListener(new OnMapLoadListener() {
            public void onMapPrepare() {
            }

            public void onMapReady() {
            }

            public void onMapError(TMapError e) {
                error = e;
            }
        });
        mapView.loadBuilding("10001", floor);
        idleUntil(() -> mapView.isMapReady() || error != null);
    }

    /** Offline: MapView reads the SD-card cache, filled here with the map data. */
    private void loadFromCache(String floor) throws Exception {
        cacheMapData();
        load(floor);
    }

    /**
     * With no active network the load reads these files; only floor 1's SVG is cached, which the
     * failing-request test relies on.
     */
    private static void cacheMapData() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        write(CachePaths.getBuildingPath("10001"), read("10001_poi.json"));
        write(CachePaths.getAdsorbPath("10001"), read("10001.json"));
        write(CachePaths.getPassagePath("10001"), read("10001_connect.json"));
        write(CachePaths.getCommonFilePath(), read("common.svg"));
        write(CachePaths.getSvgMapPath("10001_1.svg"), read("10001_1.svg"));
    }

    private static void write(String path, String text) throws Exception {
        new File(path).getParentFile().mkdirs();
        Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Points holds "x,y" strings such as "375.0,500.0".
     */
    private static List<String> points(JSONObject leg) throws Exception {
        JSONArray a = leg.getJSONArray("Points");
        String[] s = new String[a.length()];
        for (int i = 0; i < s.length; i++) {
            s[i] = a.getString(i);
        }
        return Arrays.asList(s);
    }

    @Test
    public void loadsFloorOneFromTheStandInMapServerAndFindsAShopByNameAndByTap() throws Exception {
        // Deleting the cached floor-1 SVG makes the load fetch it from the server.
        new File(CachePaths.getSvgMapPath("10001_1.svg")).delete();
        load("1");
        assertTrue(mapView.isMapReady());
        assertEquals("1", mapView.getCurFloor().getId());

        List<Poi> found = mapView.getMerchantByName("星河");
        assertEquals(1, found.size());
        assertEquals("L1-102", found.get(0).getMapAreaId());
        assertEquals("1", found.get(0).getFloorId());

        // Map point (420,200) lies inside shop L1-102.
        Point tap = mapView.mapPointToScreen(new TDPointF(420, 200));
        Poi tapped = mapView.getPoiByScreen(tap);
        assertEquals("L1-102", tapped.getMapAreaId());
        assertEquals("星河数码", tapped.getName());
        assertEquals(Poi.TPoiType.merchant, tapped.getType());

        // the floor is drawn: the shop's fill from the SVG
        Bitmap bitmap = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        Point corner = mapView.mapPointToScreen(new TDPointF(310, 60));
        // An exact ARGB match of the shop's fill at (310,60).
        assertEquals(0xffffe0b2, bitmap.getPixel(corner.x, corner.y));
    }

    @Test
    public void commonFacilityIconsLoadAndDrawOnTheirAreas() throws Exception {
        loadFromCache("1");
        // The icon map is static; every facility has a plain and an "_h" entry.
        assertEquals(new HashSet<>(Arrays.asList("toilet", "elevator", "escalator", "service",
                "toilet_h", "elevator_h", "escalator_h", "service_h")), MapView.getCommenIconMap().keySet());
        Bitmap bitmap = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        // the toilet's icon, 40 units wide, centred on area L1-WC (125,500)
        Point icon = mapView.mapPointToScreen(new TDPointF(140, 515));
        assertEquals(0xff1e88e5, bitmap.getPixel(icon.x, icon.y));
    }

    @Test
    public void shortestPathOnOneFloorFollowsTheGraph() throws Exception {
        loadFromCache("1");
        // elevator to shop L1-103: the walkway past the escalator is shorter than the corridor
        JSONObject leg = mapView.searchShortestPath("1", new TDPointF(375, 500), new TDPointF(650, 150)).getJSONObject(0);
        assertEquals(Arrays.asList("375.0,500.0", "625.0,500.0", "650.0,350.0", "650.0,150.0"), points(leg));

        // from the corridor beside vertex c2 to shop L1-101: the drawn route reaches the shop
        JSONArray route = mapView.searchShortestPath("1", new TDPointF(420, 340), new TDPointF(150, 150));
        // The start (420,340) is snapped onto the corridor at (420,350), then goes via (400,350)
        // and (375,350) to (150,350) and up to the shop.
        assertEquals(Arrays.asList("420.0,350.0", "400.0,350.0", "375.0,350.0", "150.0,350.0", "150.0,150.0"),
                points(route.getJSONObject(0)));
        // PathData turns the route into per-floor lists of integer Points; the last one must be
        // the shop point itself.
        List<Point> drawn = ((AreaPoints) new PathData(route).getFloorPaths().get(0)).getPoints();
        assertEquals(new Point(150, 150), drawn.get(drawn.size() - 1));
    }

    @Test
    public void routeToAnotherFloorGoesThroughTheElevatorAndListsBothFloors() throws Exception {
        loadFromCache("1");
        // Floor 1's leg ends at the elevator (375,500) and floor 2's leg starts at the same spot;
        // getMapPlan lists the floors in order.
        JSONArray route = mapView.searchShortestPath("1", "2", new TDPointF(150, 150), new TDPointF(400, 150));
        assertEquals(Arrays.asList(1, 2), mapView.getMapPlan(route));
        assertEquals(Arrays.asList("150.0,150.0", "150.0,350.0", "375.0,350.0", "375.0,500.0"), points(route.getJSONObject(0)));
        assertEquals(Arrays.asList("375.0,500.0", "375.0,350.0", "400.0,350.0", "400.0,150.0"), points(route.getJSONObject(1)));
    }

    @Test
    public void nearestGraphPointAndPerpendicularFoot() throws Exception {
        loadFromCache("1");
        // just above the corridor, in the spur down from shop L1-102
        TDPointF p = new TDPointF(410, 300);
        // The nearest graph vertex is (400,350), while the perpendicular foot on the spur at x 400
        // keeps the point's y: (400,300).
        assertEquals(new TDPointF(400, 350), mapView.getNearbyPoint("1", p));
        assertEquals(new TDPointF(400, 300), mapView.calVerticalPointF(p, "1"));
    }

    @Test
    public void floorTheBuildingLacksReportsFloorIdNotValid() throws Exception {
        // Floor 5 is not in the building, so the load fails with EFloorIdNotValid and the map
        // never becomes ready.
        loadFromCache("5");
        assertEquals(OnMapLoadListener.TMapError.EFloorIdNotValid, error);
        assertFalse(mapView.isMapReady());
    }

    @Test
    public void zoomsInTwiceAndCentresOnAPoint() throws Exception {
        loadFromCache("1");
        mapView.zoomIn();
        mapView.zoomIn();
        // Two zoom-ins leave 250 map units of visible width; setCenter then puts (650,150) in the
        // middle within 1 unit.
        assertEquals(250f, mapView.getMapVisibleArea().width(), 0.01f);
        mapView.setCenter(new TDPointF(650, 150));
        assertEquals(650f, mapView.getMapVisibleArea().centerX(), 1f);
        assertEquals(150f, mapView.getMapVisibleArea().centerY(), 1f);
        assertNull(error);
    }

    @Test
    public void anotherFloorLoadsWithTheFocusAndTheNoAbsorbLocationAskedFor() throws Exception {
        load("1");
        mapView.loadMap("2", "L2-201");
        waitFor(() -> mapView.isMapReady() && mapView.getCurFloor().getId().equals("2"));
        for (Object area : mapView.mapRenderer.getSvg().getAreas()) {
            // Exactly the area named in loadMap is in focus; each other area must not be.
            assertEquals(((Area) area).getId().equals("L2-201"), ((Area) area).isFocus());
        }

        // a no-absorb location on floor 1 shows its own icon once that floor is in
        mapView.setNoAbsorbLocationIconResId(R.drawable.ic_mycar);
        Location spot = new Location();
        spot.setFloorId("1");
        spot.setX(500);
        spot.setY(350);
        // The spot is on floor 1 while floor 2 is shown, and the test then waits for floor 1 to
        // load.
        mapView.setNoAbsorbLocation(spot);
        waitFor(() -> mapView.isMapReady() && mapView.getCurFloor().getId().equals("1"));
        Bitmap bitmap = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        Bitmap icon = BitmapFactory.decodeResource(mapView.getResources(), R.drawable.ic_mycar);
        Point at = mapView.mapPointToScreen(new TDPointF(500, 350));
        // The icon's centre pixel must appear at the spot's screen point, so the icon is drawn
        // centred there.
        assertEquals(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2), bitmap.getPixel(at.x, at.y));
    }

    @Test
    public void aSecondBuildingLoadsItsOwnFloorOfTheSameNumber() throws Exception {
        loadFromCache("1");
        write(CachePaths.getBuildingPath("10002"), ("{'bid':'10002','floorList':[{'num':'1','bizList':"
                + "[{'bizId':'n1','mapAreaId':'L1-102','name':'新店'}]}]}").replace('\'', '"'));
        write(CachePaths.getAdsorbPath("10002"), "{'floor':{'1':{'vex':{'a':['0','50'],'b':['100','50']},'path':[['a','b']]}}}"
                .replace('\'', '"'));
        write(CachePaths.getPassagePath("10002"), read("10001_connect.json"));
        write(CachePaths.getSvgMapPath("10002_1.svg"), read("10001_1.svg"));
        Floor first = mapView.getCurFloor();
        mapView.loadBuilding("10002", "1");
        // Waits for a new Floor object, since the floor id stays "1".
        waitFor(() -> mapView.isMapReady() && mapView.getCurFloor() != first);
        assertEquals("新店", mapView.getPoiByScreen(mapView.mapPointToScreen(new TDPointF(420, 200))).getName());
        // (10,60) snaps to vertex a (0,50), which exists only in 10002's graph.
        assertEquals(new TDPointF(0, 50), mapView.getNearbyPoint("1", new TDPointF(10, 60)));
    }

    @Test
    public void failedRequestsReportTheirErrors() throws Exception {
        load("1");
        // a building the server does not know
        mapView.loadBuilding("10009", "1");
        waitFor(() -> error != null);
        assertEquals(OnMapLoadListener.TMapError.ELoadBuildingJsonErr, error);
        // no server: floor 2's map is not in the cache and cannot be fetched
        error = null;
        // error is cleared first so the wait sees only the new error; with the server stopped and
        // floor 2's SVG not cached, the load fails with ELoadMapSvgErr.
        standIn.server.stop();
        mapView.loadBuilding("10001", "2");
        waitFor(() -> error != null);
        assertEquals(OnMapLoadListener.TMapError.ELoadMapSvgErr, error);
    }

    @Test
    public void routeDownThroughAnIntermediateFloorToFloorZero() throws Exception {
        cacheMapData();
        // one corridor a-b a floor, at y 100 (floor 2), 300 (1), 500 (0) and 700 (-1); escalators U and V
        // near a on floor 2 lead up only, A joins floors 2 and 1 at b, Z floors 1 and 0 at a
        JSONObject floors = new JSONObject();
        for (int f = 2; f >= -1; f--) {
            // y = 100 + 200 × (2 − f): floors 2, 1, 0, -1 get y 100, 300, 500, 700.
            int y = 100 + 200 * (2 - f);
            floors.put("" + f, new JSONObject("{'vex':{'a':['0','" + y + "'],'b':['400','" + y + "']},'path':[['a','b']]}"));
        }
        write(CachePaths.getAdsorbPath("10001"), new JSONObject().put("floor", floors).toString());
        write(CachePaths.getPassagePath("10001"), ("[{'id':'2_U','conType':'escalator','floorNum':2,'location':'10,100'},"
                + "{'id':'3_U','conType':'escalator','floorNum':3,'location':'10,100'},"
                + "{'id':'2_V','conType':'escalator','floorNum':2,'location':'20,100'},"
                + "{'id':'3_V','conType':'escalator','floorNum':3,'location':'20,100'},"
                + "{'id':'2_A','conType':'escalator','floorNum':2,'location':'400,100'},"
                + "{'id':'1_A','conType':'escalator','floorNum':1,'location':'400,300'},"
                + "{'id':'1_Z','conType':'escalator','floorNum':1,'location':'0,300'},"
                + "{'id':'0_Z','conType':'escalator','floorNum':0,'location':'0,500'}]").replace('\'', '"'));
        load("1");

        // Start (50,120) snaps to (50,100); walk to A (400,100), come out at (400,300), walk to Z
        // (0,300), come out at (0,500) and walk to (350,500), where (350,520) snaps.
        JSONArray route = mapView.searchShortestPath("2", "0", new TDPointF(50, 120), new TDPointF(350, 520));
        assertEquals(Arrays.asList(2, 1, 0), mapView.getMapPlan(route));
        assertEquals(Arrays.asList("50.0,100.0", "400.0,100.0"), points(route.getJSONObject(0)));
        assertEquals(Arrays.asList("400.0,300.0", "0.0,300.0"), points(route.getJSONObject(1)));
        assertEquals(Arrays.asList("0.0,500.0", "350.0,500.0"), points(route.getJSONObject(2)));
        // no passage leads from floor 0 down to -1
        assertEquals(0, mapView.searchShortestPath("0", "-1", new TDPointF(50, 520), new TDPointF(50, 720)).length());
    }

    @Test
    public void aRoadInLineWithAnotherSplitsItWhereTheNewRoadEnds() {
        TopologyGraph graph = new TopologyGraph();
        graph.addSegment(0, 0, 10, 0);
        // The second road runs back from 20 to 5 and ends inside the first one.
        graph.addSegment(20, 0, 5, 0);
        List<String> edges = new ArrayList<>();
        for (Object o : graph.edges) {
            RoadSegment e = (RoadSegment) o;
            edges.add(e.getStart().getX() + "," + e.getStart().getY() + "-" + e.getEnd().getX() + "," + e.getEnd().getY());
        }
        // split at (5,0), the new road's end lying on the old one, and not at (20,0) beyond it
        assertEquals(Arrays.asList("0.0,0.0-5.0,0.0", "5.0,0.0-10.0,0.0", "20.0,0.0-5.0,0.0"), edges);
    }

    @Test
    public void aPostSendsItsFormFields() throws Exception {
        load("1");
        SimpleJsonObjectResponse reply = new SimpleJsonObjectResponse();
        // Request id 9 posts the form field buildingid=10001; the reply fills in the background,
        // so the test waits on isSuccess.
        mapView.executeHttpTask(9, new HttpTaskParams(MapView.KHttpBaseUrl + "services/GetPOIService",
                Arrays.asList(new BasicNameValuePair("buildingid", "10001")), null), reply);
        waitFor(reply::isSuccess);
        assertEquals("10001", reply.getData().getString("bid"));
    }

    @Test
    public void aMapReplyLongerThanWhatHasArrivedIsReadWhole() {
        // available() counts only the part that has arrived, here the first
        StringStreamResponse reply = new StringStreamResponse();
        // available() on the sequence reports only the 5 bytes of "<svg>"; the reply must read to
        // the end of the stream to get all 11 characters.
        reply.setDataFromStream(new SequenceInputStream(new ByteArrayInputStream("<svg>".getBytes()),
                new ByteArrayInputStream("</svg>".getBytes())));
        assertEquals("<svg></svg>", reply.getData());
    }
}
