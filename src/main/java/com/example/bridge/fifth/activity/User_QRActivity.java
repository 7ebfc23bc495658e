/*
 * Displays the current user's QR image, avatar and nickname. onCreate keeps the screen on and
 * binds the views and the back button. initData then reads the stored user id and fetches the QR
 * info on a background thread. The JSON reply is posted to handler, which reads the first entry of
 * its "result" array and fills the views. Images are loaded by URL under BridgeGet.baseUrl +
 * "upload/".
 */
package com.example.bridge.fifth.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.bridge.utils.BridgeGet;
import com.example.microdisk.R;
import com.quavonix.UilTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User_QRActivity extends Activity {
    private ImageView mAppLabel;
    private String uIdx;
    private ImageView mSmallAppQR;
    private Context mContext;
    private TextView mTextQR;
    private TextView mUserNameQR;
    private ImageView mBack;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag applies to this window only, for as long as this screen is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮
        setContentView(R.layout.user_ewm);
        mAppLabel = (ImageView) findViewById(R.id.app_label);
        mSmallAppQR = (ImageView) findViewById(R.id.small_app_label);
        mContext = this;
        mTextQR = (TextView) findViewById(R.id.tv_QR);
        mUserNameQR = (TextView) findViewById(R.id.small_tv_QR);
        mBack = (ImageView) findViewById(R.id.iv_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();

    }

    private void initData() {
        // Null when no id is stored; it is passed to getQRInfo as it is.
        uIdx = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("uIdx",
                null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the main thread; the reply, possibly null, is handed
                // to handler, which updates the views.
                JSONObject jsonObject = new BridgeGet().getQRInfo(uIdx);
                Message msg = handler.obtainMessage();
                msg.obj = jsonObject;
                handler.sendMessage(msg);
            }
        }).start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject object = (JSONObject) msg.obj;
            // A null reply leaves the views as the layout defined them.
            if (object != null) {
                try {
                    JSONArray ja = object.getJSONArray("result");
                    // Only the first array entry is used. All three reads happen before any view
                    // changes, so an empty array or a missing key throws JSONException and leaves
                    // the screen untouched.
                    String name = ja.getJSONObject(0).getString("nickname");
                    String QrImg = ja.getJSONObject(0).getString("QrImg");
                    String imgHeader = ja.getJSONObject(0).getString("imgHeader");
                    if (!QrImg.isEmpty()) {
                        // For QrImg "a.png" the URL is BridgeGet.baseUrl + "upload/a.png";
                        // load_before_logo is passed to UilTool.disPlay together with the URL and
                        // target view.
                        String appLabelurl = BridgeGet.baseUrl + "upload/" + QrImg;
                        UilTool.disPlay(appLabelurl, mAppLabel, R.drawable.load_before_logo);
                    } else {
                        mAppLabel.setImageDrawable(getResources().getDrawable(R.drawable.load_before_logo));
                    }
                    if (!imgHeader.isEmpty()) {
                        String smallAppLabelUrl = BridgeGet.baseUrl + "upload/" + imgHeader;
                        UilTool.disPlay(smallAppLabelUrl, mSmallAppQR, R.drawable.load_before_logo);
                    } else {
                        // Without an avatar name the small image is hidden instead of showing the
                        // placeholder.
                        mSmallAppQR.setVisibility(View.GONE);
                    }
                    if (mAppLabel != null) {
                        // Reveals the QR caption and puts the nickname under the image.
                        mTextQR.setVisibility(View.VISIBLE);
                        mUserNameQR.setText(name);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
