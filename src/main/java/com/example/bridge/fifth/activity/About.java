/*
 * Shows the about screen with a feedback row and a share row. onCreate reads "uIdx" from the
 * private "user_info" preferences. onClick sends users without that id to Login; otherwise it
 * opens Suggestions or the share menu, depending on which row was tapped. closeAbout finishes the
 * activity, and its View parameter fits the form Android needs for click handlers named in layout
 * XML.
 */
package com.example.bridge.fifth.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.bridge.fourth.activity.Login;
import com.example.microdisk.R;

public class About extends Activity implements View.OnClickListener {

    private Context mContext;
    private SharedPreferences mSharePref;
    private String uidx;

    private RelativeLayout mFeedback;
    private RelativeLayout mShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_about);
        mFeedback = (RelativeLayout) findViewById(R.id.rl_feedback);
        mShare = (RelativeLayout) findViewById(R.id.rl_share);

        mFeedback.setOnClickListener(this);
        mShare.setOnClickListener(this);

        mSharePref = mContext.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        // The id is read only here, so onClick does not see an id saved after this activity was
        // created until the activity is created again.
        uidx = mSharePref.getString("uIdx", null);
    }

    public void closeAbout(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Without a stored id, a tap on either row opens Login instead of doing that row's action.
        if (uidx == null) {
            Intent intent = new Intent(mContext, Login.class);
            startActivity(intent);
        } else {
            switch (v.getId()) {
                case R.id.rl_feedback:
                    Intent intent = new Intent(mContext, Suggestions.class);
                    startActivity(intent);
                    break;

                case R.id.rl_share:
                    showShare();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Initializes the sharing SDK before building the share. It then sets the title, links, text
     * and site name (taken from another package's app_name string), turns on dialog mode, leaves
     * the comment empty and shows the menu.
     */
    private void showShare() {
        ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("示例商场");
        oks.setTitleUrl("http://www.mall-share.example");

        oks.setUrl("http://www.mall-share.example");

        oks.setText("示例国际中心，高起点的规划、超大规模体量、超高品质写字楼，世界级的城市综合体，成就上海商务生活全新地标与新门户");
        oks.setDialogMode();
        oks.setSite(getString(com.ericssonlabs.R.string.app_name));
        oks.setSiteUrl("http://www.mall-share.example");
        oks.setComment("");
        // 启动分享菜单
        oks.show(this);
    }
}
