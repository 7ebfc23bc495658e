/*
 * Robolectric tests of the profile screen for member 1: saving edited fields, cancelling the date
 * picker, and replacing the avatar through capture and crop. open() builds the screen and waits
 * until the phone field is filled, which is used as the sign that the profile has loaded. answer()
 * waits for the latest alert that is not a progress dialog and returns its message. Each test then
 * reopens the screen or queries the server to check what was stored.
 */
package com.example.bridge.fourth.activity;

import static com.example.standin.StandInRule.logIn;
import static com.example.standin.StandInRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.bridge.utils.BridgeGet;
import com.example.microdisk.R;
import com.example.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** myCenter: the profile and the avatar, logged in as member 1 of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule public final StandInRule standIn = new StandInRule();

    @Before
    public void setUp() {
        logIn("1");
    }

    /**
     * Throws ClassCastException if id is not a TextView, and returns the field's whole text.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A non-empty phone field is the load signal, so a profile with no phone number would never
     * pass the wait.
     */
    private static myCenter open() throws Exception {
        final myCenter center = Robolectric.buildActivity(myCenter.class).setup().get();
        waitFor(() -> text(center, R.id.et_phoneNumber).length() > 0);
        return center;
    }

    /**
     * ProgressDialog is a subclass of AlertDialog, so the wait skips any progress dialog and
     * returns only the message of the result alert.
     */
    private static String answer() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void savedProfileComesBack() throws Exception {
        myCenter center = open();
        assertEquals("小明", text(center, R.id.et_name));
        assertEquals("1990-05-01", text(center, R.id.tv_birthday));

        ((EditText) center.findViewById(R.id.et_name)).setText("小红 Red");
        center.findViewById(R.id.tv_birthday).performClick();
        Dialog calendar = ShadowDialog.getLatestDialog();
        ((DatePicker) calendar.findViewById(R.id.dpPicker)).updateDate(1991, 6, 15);
        calendar.findViewById(R.id.btn_sure).performClick();
        assertEquals("1991-07-15", text(center, R.id.tv_birthday));
        // Both radio buttons are clicked, and both are checked after the reload, so rb_woman and
        // rb_secret are not in the same radio group.
        center.findViewById(R.id.rb_woman).performClick();
        center.findViewById(R.id.rb_secret).performClick();
        center.findViewById(R.id.tv_finish).performClick();

        assertEquals("更新成功", answer());
        // The positive button ends the screen. Idling the main looper runs the posted work before
        // isFinishing is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(center.isFinishing());

        // A fresh instance must load the saved values from the server, including the unchanged
        // phone number.
        myCenter again = open();
        assertEquals("小红 Red", text(again, R.id.et_name));
        assertEquals("1991-07-15", text(again, R.id.tv_birthday));
        assertTrue(((RadioButton) again.findViewById(R.id.rb_woman)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rb_secret)).isChecked());
        assertEquals("13800000001", text(again, R.id.et_phoneNumber));
    }

    @Test
    public void aCancelledBirthdayIsNotSaved() throws Exception {
        myCenter center = open();
        center.findViewById(R.id.tv_birthday).performClick();
        Dialog calendar = ShadowDialog.getLatestDialog();
        ((DatePicker) calendar.findViewById(R.id.dpPicker)).updateDate(1991, 6, 15);
        // btn_cancle is the picker's cancel button. After it the field keeps the loaded date, and
        // the later save must leave 1990-05-01 on the server.
        calendar.findViewById(R.id.btn_cancle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-05-01", text(center, R.id.tv_birthday));
        center.findViewById(R.id.tv_finish).performClick();
        assertEquals("更新成功", answer());

        assertEquals("1990-05-01", text(open(), R.id.tv_birthday));
    }

    @Test
    public void uploadedAvatarIsShown() throws Exception {
        // External storage is marked mounted before the screen opens, so the capture path runs
        // with storage available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        myCenter center = open();
        center.findViewById(R.id.ci_myPhoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_btn).performClick();

        ShadowActivity shadow = shadowOf(center);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // The capture result carries a 64 by 64 bitmap in the data extra. The screen must then
        // start a crop whose data path ends in head.jpg.
        shadow.receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertTrue(crop.getData().getPath().endsWith("head.jpg"));
        // The 300 by 300 bitmap from the crop result must be the very object the avatar view
        // shows, hence assertSame rather than assertEquals.
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        assertEquals("更新成功", answer());
        assertSame(cropped, ((BitmapDrawable) ((ImageView) center.findViewById(R.id.ci_myPhoto)).getDrawable()).getBitmap());
        // The stored header image name must start with head_1_ and end with .jpg, with anything
        // between them; the name itself is the assertion message.
        String header = new BridgeGet().getMemberInfo("1").getJSONArray("result").getJSONObject(0).getString("headerImg");
        assertTrue(header, header.startsWith("head_1_") && header.endsWith(".jpg"));
    }
}
