/*
 * Hosts a five-button bottom bar over one fragment container. Four buttons switch between cached
 * fragments in that container, adding a fragment on first use and otherwise hiding or showing it;
 * mOldFragment tracks which one is visible and mFragmentIndex which tab is selected. The second
 * button opens the indoor navigation screen instead of a fragment. The tab index and first-in flag
 * survive recreation through the saved state, with fragments recovered by tag. The static
 * MyReceiver.mIsNewMsg drives the unread dot, and the back key asks for confirmation before
 * finishing.
 */
package com.example.bridge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.example.bridge.fifth.activity.FifthFragment;
import com.example.bridge.first.activity.Discount;
import com.example.bridge.first.activity.FirstFragment;
import com.example.bridge.first.activity.GoodFoods;
import com.example.bridge.first.activity.ServiceActivity;
import com.example.bridge.first.activity.ShopService;
import com.example.bridge.fourth.activity.FourthFragment;
import com.example.bridge.second.activity.SecondActivity;
import com.example.bridge.third.activity.ThirdFragment;
import com.example.comment.view.ShapeLoadingDialog;
import com.example.microdisk.R;
import com.jalrovan.activity.IndoorNavActivity;
import com.jalrovan.listener.BackgroundLocationListener;
import com.jalrovan.locationservicese.IndoorLocation;

public class MainActivity extends FragmentActivity implements View.OnClickListener, BackgroundLocationListener {

    FrameLayout fl;
    RelativeLayout mRl01, mRl02, mRl03, mRl04, mRl05;
    private ImageView mMsgDot;
    /**
     * Read from the launching intent's "tag" extra (default 1); only the value 4 has an effect.
     */
    private int tag;

    private SharedPreferences mSp;

    public static final int INDEX_FIRST = 0;
    public static final int INDEX_SECOND = 1;
    public static final int INDEX_THIRD = 2;
    public static final int INDEX_FOURTH = 3;
    public static final int INDEX_FIFTH = 4;

    /**
     * 当前显示的fragment索引
     */
    private int mFragmentIndex = INDEX_FIRST;

    /**
     * 是否第一次进入界面
     */
    private boolean mIsFirstIn = true;

    /**
     * 首页的fragment
     */
    private FirstFragment firstFragment = null;

    /**
     * 店铺的fragment
     */
    private ThirdFragment thirdFragment = null;

    /**
     * 好处的fragment
     */
    private FourthFragment fourthFragment = null;

    /**
     * 我的fragment
     */
    private FifthFragment fifthFragment = null;

    /**
     * 上一个fragment
     */
    private Fragment mOldFragment = null;

    /**
     * Shown only around the launch of the navigation screen.
     */
    private ShapeLoadingDialog mLoadingDialog;

    private String mVersionUrl = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        mLoadingDialog = new ShapeLoadingDialog(this);
        // Mode 0 is MODE_PRIVATE.
        mSp = getSharedPreferences("user_info", 0);
        // On recreation, fragments are looked up by the tags switchContent gave them. A fragment
        // that was never added comes back null, and showFragmentByIndex creates it when needed.
        // mOldFragment stays null here, so the first switch only shows or adds and never hides.
        if (savedInstanceState != null) {
            FragmentManager fManager = this.getSupportFragmentManager();
            mIsFirstIn = savedInstanceState.getBoolean("isFirstIn");
            mFragmentIndex = savedInstanceState
                    .getInt("checkFragmentIndex");
            firstFragment = (FirstFragment) fManager.findFragmentByTag("first");
            thirdFragment = (ThirdFragment) fManager
                    .findFragmentByTag("third");
            fourthFragment = (FourthFragment) fManager
                    .findFragmentByTag("fourth");
            fifthFragment = (FifthFragment) fManager
                    .findFragmentByTag("fifth");
            // Restored fragments come back shown; showFragmentByIndex shows the saved tab again.
            FragmentTransaction ft = fManager.beginTransaction();
            // Because mOldFragment is null after restore, nothing else would hide the previous
            // tab, so every restored fragment is hidden first.
            for (Fragment f : new Fragment[] {firstFragment, thirdFragment, fourthFragment, fifthFragment}) {
                if (f != null) {
                    ft.hide(f);
                }
            }
            ft.commit();

        } else {
            // All four are created up front but are added to the container only when first shown.
            // mOldFragment points at the not-yet-added home fragment, which the mIsFirstIn branch
            // of switchContent relies on.
            firstFragment = new FirstFragment();
            thirdFragment = new ThirdFragment();
            fourthFragment = new FourthFragment();
            fifthFragment = new FifthFragment();
            mOldFragment = firstFragment;
        }

        // Must run before showFragmentByIndex, which sets the selected state of the mRl views.
        initView();
        showFragmentByIndex(mFragmentIndex);
        mRl01.setOnClickListener(this);
        mRl02.setOnClickListener(this);
        mRl03.setOnClickListener(this);
        mRl04.setOnClickListener(this);
        mRl05.setOnClickListener(this);

        startLocation();

        // Runs after the saved or default tab is shown, so tag 4 causes a second switch. It does
        // not change mFragmentIndex, so saved state keeps the earlier index.
        toFragmentByTag();

    }

    private void startLocation() {
    }

    private void toFragmentByTag() {
        Intent intent = getIntent();
        // Default 1 leaves the tab chosen above in place.
        tag = intent.getIntExtra("tag", 1);
        if (tag == 4) {
            showFragmentByIndex(INDEX_FOURTH);
        }
    }

    private void initView() {
        fl = (FrameLayout) findViewById(R.id.fragment1);
        mRl01 = (RelativeLayout) findViewById(R.id.rl001);
        mRl02 = (RelativeLayout) findViewById(R.id.rl002);
        mRl03 = (RelativeLayout) findViewById(R.id.rl003);
        mRl04 = (RelativeLayout) findViewById(R.id.rl004);
        mRl05 = (RelativeLayout) findViewById(R.id.rl005);
        mMsgDot = (ImageView) findViewById(R.id.iv_my_msg_flag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl001://首页
                // Both branches of the conditional give INDEX_FIRST, so this always selects the
                // home tab; the same holds for the other tab cases.
                mFragmentIndex =
                        (mFragmentIndex != INDEX_FIRST ? INDEX_FIRST
                                : mFragmentIndex);
                showFragmentByIndex(mFragmentIndex);
                break;
            case R.id.rl002://导航按钮
                // Opens the map only; mFragmentIndex keeps the tab that stays shown.
                showFragmentByIndex(INDEX_SECOND);
                break;
            case R.id.rl003://店铺按钮
                mFragmentIndex =
                        (mFragmentIndex != INDEX_THIRD ? INDEX_THIRD
                                : mFragmentIndex);
                showFragmentByIndex(mFragmentIndex);
                break;
            case R.id.rl004://好处按钮
                mFragmentIndex =
                        (mFragmentIndex != INDEX_FOURTH ? INDEX_FOURTH
                                : mFragmentIndex);
                showFragmentByIndex(mFragmentIndex);
                break;
            case R.id.rl005://我的按钮
                mFragmentIndex =
                        (mFragmentIndex != INDEX_FIFTH ? INDEX_FIFTH
                                : mFragmentIndex);
                showFragmentByIndex(mFragmentIndex);
                MyReceiver.mIsNewMsg = false;
                break;
            // A click from any other view falls back to the home tab.
            default:
                mFragmentIndex = (mFragmentIndex != INDEX_FIRST ? INDEX_FIRST
                        : mFragmentIndex);
                showFragmentByIndex(mFragmentIndex);
                break;
        }
        showMsgFlag();
    }

    /**
     * For a fragment tab, the fragment is created if null, switched in, and recorded as
     * mOldFragment, and exactly one bar button is marked selected. INDEX_SECOND changes neither
     * the fragment nor the selection.
     */
    public void showFragmentByIndex(int fragmentIndex) {
        switch (fragmentIndex) {
            case INDEX_FIRST:
                if (firstFragment == null) {
                    firstFragment = new FirstFragment();
                }
                // The home fragment is refreshed every time it is shown, including when it is
                // already visible.
                firstFragment.refresh();
                switchContent(mOldFragment, firstFragment, "first");
                mOldFragment = firstFragment;
                mRl01.setSelected(true);
                mRl02.setSelected(false);
                mRl03.setSelected(false);
                mRl04.setSelected(false);
                mRl05.setSelected(false);
                break;
            case INDEX_SECOND:
                // startActivity returns without waiting, so the dialog is dismissed in the same
                // pass.
                mLoadingDialog.show();
                //跳转导航页
                startActivity(new Intent(getBaseContext(), IndoorNavActivity.class));
                mLoadingDialog.dismiss();
                break;
            case INDEX_THIRD:
                if (thirdFragment == null) {
                    thirdFragment = new ThirdFragment();
                }
                switchContent(mOldFragment, thirdFragment, "third");
                mOldFragment = thirdFragment;
                mRl01.setSelected(false);
                mRl02.setSelected(false);
                mRl03.setSelected(true);
                mRl04.setSelected(false);
                mRl05.setSelected(false);
                break;
            case INDEX_FOURTH:
                if (fourthFragment == null) {
                    fourthFragment = new FourthFragment();
                }
                switchContent(mOldFragment, fourthFragment, "fourth");
                mOldFragment = fourthFragment;
                mRl01.setSelected(false);
                mRl02.setSelected(false);
                mRl03.setSelected(false);
                mRl04.setSelected(true);
                mRl05.setSelected(false);
                break;
            case INDEX_FIFTH:
                if (fifthFragment == null) {
                    fifthFragment = new FifthFragment();
                }
                switchContent(mOldFragment, fifthFragment, "fifth");
                mOldFragment = fifthFragment;
                MyReceiver.mIsNewMsg = false;
                mRl01.setSelected(false);
                mRl02.setSelected(false);
                mRl03.setSelected(false);
                mRl04.setSelected(false);
                mRl05.setSelected(true);
                break;
            // Any other index shows the home fragment without refreshing it or updating
            // mOldFragment.
            default:
                switchContent(mOldFragment, firstFragment, "first");
                mRl01.setSelected(true);
                mRl02.setSelected(false);
                mRl03.setSelected(false);
                mRl04.setSelected(false);
                mRl05.setSelected(false);
                break;
        }
        showMsgFlag();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 切换fragment
     */
    private void switchContent(Fragment from, Fragment to, String tag) {
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // A null target does nothing; no transaction is committed.
        if (to != null) {
            if (!to.isAdded()) { // 先判断是否被add过
                // The very first add skips hiding, because on a fresh start from is the same home
                // fragment that has not been added yet. After that, the flag stays false.
                if (this.mIsFirstIn) {
                    this.mIsFirstIn = false;
                    ft.add(R.id.fragment1, to, tag).commit();
                } else {
                    if (from == null) {
                        ft.add(R.id.fragment1, to, tag).commit();
                    } else {
                        ft.hide(from).add(R.id.fragment1, to, tag).commit();
                    }
                }
            } else {// 隐藏当前的fragment，显示下一个
                if (from == null) {
                    ft.show(to).commit();
                } else {
                    ft.hide(from).show(to).commit();
                }

            }
        }
    }

    /**
     * These public (View) methods have the signature that android:onClick in a layout requires.
     */
    public void toGuide(View v) {

        Intent intent = new Intent(getBaseContext(), SecondActivity.class);
        startActivity(intent);
    }

    public void toShopService(View v) {
        // firstFragment's activity is used as the Context for these launches.
        Intent intent = new Intent(firstFragment.getActivity(), ShopService.class);
        startActivity(intent);
    }

    public void toDiscount(View v) {
        Intent intent = new Intent(firstFragment.getActivity(), Discount.class);
        startActivity(intent);
    }

    public void toServiceActivity(View v) {
        Intent intent = new Intent(firstFragment.getActivity(), ServiceActivity.class);
        startActivity(intent);
    }

    public void toFoods(View v) {
        Intent intent = new Intent(firstFragment.getActivity(), GoodFoods.class);
        startActivity(intent);
    }


    @Override
    public void onBgLocationReceived(IndoorLocation location) {
        location.getX();
        location.getY();
        location.getFloorNo();

    }

    @Override
    public void onBgErrorReceived(int err) {

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate under the same keys when the activity is recreated.
        super.onSaveInstanceState(outState);
        outState.putInt("checkFragmentIndex", mFragmentIndex);
        outState.putBoolean("isFirstIn", mIsFirstIn);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is not called and false is returned for every key, so other keys get none of
        // Activity's default key-down handling here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog();
        }

        return false;
    }

    /**
     * Confirm dismisses the dialog and finishes the activity; cancel only dismisses it.
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("温馨提示！");
        builder.setMessage("是否退出应用");
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MainActivity.this.finish();
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * The dot mirrors MyReceiver.mIsNewMsg. Only a true value is copied to
     * FifthFragment.mIsNewMsg; when it is false, the fragment's flag keeps whatever it had.
     */
    public void showMsgFlag() {
        if (MyReceiver.mIsNewMsg) {
            FifthFragment.mIsNewMsg = MyReceiver.mIsNewMsg;
            mMsgDot.setVisibility(View.VISIBLE);
        } else {
            mMsgDot.setVisibility(View.GONE);
        }
    }

}
