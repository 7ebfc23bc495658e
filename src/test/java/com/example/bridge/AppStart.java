/*
 * Walks the app as a user would and saves a picture of each screen. The launcher activity is found
 * through the package manager and its guide pages are stepped through. Because Robolectric only
 * records the activities that clicks start, each started intent is read and built by hand. The
 * tabs of the next activity are clicked in turn, then the map screen is opened. Between steps,
 * run() advances the main looper in real time so server replies and delayed posts both land before
 * save() renders the window to a PNG.
 */
package com.example.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.example.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as its users do, with Robolectric as the host: the stand-in servers on 127.0.0.1, the launcher
 * activity from the manifest, on through the guide to MainActivity and its tabs; a picture of each screen goes to
 * target/screens/. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Rule public final StandInRule standIn = new StandInRule();

    @Test
    public void start() throws Exception {
        // Resolved through the manifest's launcher category, so the test follows whichever
        // activity the app declares rather than naming a class.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.example.microdisk");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> first = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() drives create, start and resume so views exist; passing the launcher intent
        // matches a real launch.
        Activity start = Robolectric.buildActivity(first, launcher).setup().get();
        run(3000);
        android.support.v4.view.ViewPager guide = start.findViewById(com.example.microdisk.R.id.start_viewpager);
        // One picture per guide page, named 1-guide-1, 1-guide-2 and so on.
        for (int page = 0; page < guide.getAdapter().getCount(); page++) {
            guide.setCurrentItem(page);
            run(300);
            save(start, "1-guide-" + (page + 1));
        }
        start.findViewById(com.example.microdisk.R.id.start_Btn).performClick();
        // Gives the start screen time to start its next activity before the intent is read.
        run(2500);
        // Robolectric does not launch the started activity, so its intent is read and the activity
        // built here; the map below is handled the same way.
        Intent next = shadowOf(start).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        run(3000);
        save(main, "2-main-home");
        // tabs and names are paired by index and must stay the same length.
        int[] tabs = {com.example.microdisk.R.id.rl003, com.example.microdisk.R.id.rl004, com.example.microdisk.R.id.rl005};
        String[] names = {"3-main-shops", "4-main-benefits", "5-main-mine"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            run(3000);
            save(main, names[i]);
        }
        main.findViewById(com.example.microdisk.R.id.rl002).performClick();
        // Read right after the click, so the map activity is expected to start synchronously from
        // it.
        Intent map = shadowOf(main).getNextStartedActivity();
        Activity indoor = Robolectric.buildActivity(Class.forName(map.getComponent().getClassName())
                .asSubclass(Activity.class), map).setup().get();
        run(4000);
        save(indoor, "6-map");
    }

    /** Lets the app's main thread work while replies come in from the servers. */
    private static void run(long millis) throws InterruptedException {
        // Example: run(3000) does 30 rounds of a 100ms sleep, letting background replies arrive,
        // and a 100ms looper advance, letting delayed messages fire.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sized to the decor view after layout; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        View map = activity.findViewById(com.example.microdisk.R.id.mapView1);
        if (map != null) {
            // the map is a SurfaceView: its floor is drawn on its own surface, so draw it in its place
            int[] at = new int[2];
            map.getLocationInWindow(at);
            // Moves the canvas origin to the map's window position so the map is drawn over its
            // own spot in the picture.
            canvas.translate(at[0], at[1]);
            map.draw(canvas);
        }
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens relative to the working directory if it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
