/*
 * Shows a settings-style menu whose rows open the help, feature introduction, about and feedback
 * screens, or clear the app's caches. onCreate registers this activity as the one click listener
 * for the rows and the back area, and onClick chooses the action by the clicked view's id.
 * onResume reloads the stored user id from the "user_info" preferences, and onClick checks it when
 * the feedback row is tapped. A null id brings up a login prompt instead of the feedback screen.
 * Cache clearing waits for a confirmation dialog, which first measures and reports the cache size
 * and then deletes.
 */
package com.example.bridge.fifth.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.bridge.fourth.activity.Login;
import com.example.bridge.utils.DataCleanManager;
import com.example.microdisk.R;

/**
 * 功能：更多
 */
public class MoreActivity extends Activity implements View.OnClickListener {

    private RelativeLayout rl01;
    private RelativeLayout rl02;//使用帮助
    private RelativeLayout rl03;//清空缓存
    private RelativeLayout rl04;//意见反馈
    private RelativeLayout rl05;//功能介绍
    private RelativeLayout rl06;//关于我们
    private RelativeLayout rl07;
    private SharedPreferences sp;
    private Context mContext;
    private LinearLayout ll_back;
    /**
     * Stored user id, refreshed in onResume; null means "user_info" has no "uIdx" entry, which
     * onClick treats as not logged in.
     */
    private String uidx;
    /**
     * Log tag for the cache size messages written while clearing.
     */
    private final String Tag = "MoreActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field so the anonymous dialog listeners below can use this activity as their
        // Context.
        mContext = this;
        setContentView(R.layout.fragment_05);
        rl01 = (RelativeLayout) findViewById(R.id.rl_01);
        /**
         * 使用帮助
         */
        rl02 = (RelativeLayout) findViewById(R.id.rl_02);
        /**
         * 清空缓存
         */
        rl03 = (RelativeLayout) findViewById(R.id.rl_03);
        /**
         * 意见反馈
         */
        rl04 = (RelativeLayout) findViewById(R.id.rl_04);
        /**
         * 功能介绍
         */
        rl05 = (RelativeLayout) findViewById(R.id.rl_05);
        /**
         * 关于我们
         */
        rl06 = (RelativeLayout) findViewById(R.id.rl_06);
        rl07 = (RelativeLayout) findViewById(R.id.rl_07);

        /**
         * 返回
         */
        ll_back = (LinearLayout) findViewById(R.id.ll_back);

        /**
         * 监听事件
         */
        rl02.setOnClickListener(this);
        rl03.setOnClickListener(this);
        rl04.setOnClickListener(this);
        rl05.setOnClickListener(this);
        rl06.setOnClickListener(this);
        rl07.setOnClickListener(this);
        ll_back.setOnClickListener(this);

    }

    /**
     * 监听事件
     */
    @Override
    public void onClick(View v) {
        // Picks the action by view id; an id with no matching case leaves the switch without doing
        // anything.
        switch (v.getId()) {
            /**
             * 返回
             */
            case R.id.ll_back:
            // Closes this screen, so the activity that started it comes back to the front.
            finish();
            break;
            /**
             * 使用帮助
             */
            case R.id.rl_02:
                Intent intent2 = new Intent(mContext, AppUsehelp.class);
                startActivity(intent2);
                break;
            /**
             * 清空缓存
             */
            case R.id.rl_03:

                // Nothing is deleted until the positive button is pressed, so cancelling or
                // dismissing the dialog leaves every cache as it is.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("清空缓存");
                builder.setMessage("是否清空缓存？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the work starts, so the toast below is
                        // not shown on top of it.
                        dialog.dismiss();
                        // With external storage mounted, the external cache dir is measured;
                        // otherwise the internal cache dir is measured.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            try {
                                // The size is read before any deletion, so the toast reports how
                                // much was about to be cleared; getFormatSize turns the measured
                                // value into display text.
                                double cleanSize = DataCleanManager.getFolderSize(mContext.getExternalCacheDir());
                                String Size = DataCleanManager.getFormatSize(cleanSize);
                                Log.e(Tag, "the clean cache is ....." + Size);
                                Toast.makeText(mContext, "清空缓存成功！" + Size, 3000).show();
                            } catch (Exception e) {
                                // A failure while measuring only loses the toast and log line; the
                                // cleaning calls after this branch still run.
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                double cleanSize = DataCleanManager.getFolderSize(mContext.getCacheDir());
                                String Size = DataCleanManager.getFormatSize(cleanSize);
                                Log.e(Tag, "the clean cache is ....." + Size);
                                Toast.makeText(mContext, "清空缓存成功！" + Size, 3000).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // All three cleaners run whichever directory was measured above, so the
                        // reported size can cover only the external cache while databases and the
                        // internal cache are also cleared.
                        DataCleanManager.cleanExternalCache(mContext);
                        DataCleanManager.cleanDatabases(mContext);
                        DataCleanManager.cleanInternalCache(mContext);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            /**
             * 意见反馈
             */
            case R.id.rl_04:
                // uidx was read in the latest onResume, so an id stored while another screen was
                // on top counts here on the next tap.
                if (uidx == null) {
                    AlertDialog.Builder builder4 = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
                    builder4.setTitle("尚未登陆");
                    builder4.setMessage("是否先登陆？");
                    builder4.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(mContext, Login.class);
                            // Login is started from this activity through mContext; the feedback
                            // screen is not opened in this case.
                            mContext.startActivity(intent);
                        }
                    });
                    builder4.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder4.create().show();
                } else {
                    Intent intent4 = new Intent(mContext, Suggestions.class);
                    startActivity(intent4);
                }
                break;
            /**
             * 功能介绍
             */
            case R.id.rl_05:
                Intent intent5 = new Intent(mContext, Introductions.class);
                startActivity(intent5);
                break;
            /**
             * 关于我们
             */
            case R.id.rl_06:
                Intent intent6 = new Intent(mContext, About.class);
                startActivity(intent6);
                break;
        }

    }

    /**
     * 取SharedPreferences里面的数据
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reading here rather than in onCreate refreshes the id every time the screen comes back
        // to the front, not just when it is first created.
        uidx = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("uIdx",
                null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
