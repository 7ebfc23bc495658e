/*
 * Shows the member-center screen and switches it between a logged-in and a logged-out layout,
 * depending on whether a user id is stored in the "user_info" preferences. Each onResume reloads
 * the stored id and user name, starts a background fetch of member info when logged in, and
 * refreshes the unread-message dot and view visibility. Menu taps go to the Login screen while no
 * id is held, otherwise to the matching screen. The logout and member-info requests run on worker
 * threads and post their JSON replies to one shared handler, which updates the views on its own
 * thread. After a logout reply, the handler clears the id both in memory and in preferences.
 */
package com.example.bridge.fifth.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bridge.fourth.activity.ForgetPassword;
import com.example.bridge.fourth.activity.Login;
import com.example.bridge.fourth.activity.attentionShop;
import com.example.bridge.fourth.activity.myCenter;
import com.example.bridge.fourth.activity.myMsgList;
import com.example.bridge.fourth.activity.mySign;
import com.example.bridge.fourth.activity.tickets_discount;
import com.example.bridge.utils.BridgeGet;
import com.example.bridge.utils.CircularImage;
import com.example.microdisk.R;
import com.quavonix.UilTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员中心Fragment
 */

public class FifthFragment extends Fragment implements OnClickListener {
    /**
     * The hosting activity, captured in onCreateView, used for every intent, dialog, toast and
     * preferences lookup here.
     */
    private Context mContext;
    private View mRoot;
    private TextView mtvName, mtvType;
    private CircularImage circularImage;
    private ImageView iv_myCollectedShop, iv_my_sign, iv_my_msg;
    private ImageView mMsgDot;// 是否有新未读消息
    private RelativeLayout rl_HYJBXX, rl_WDYHQ, rl_HYEWM, rl_HYQY, rl_forgetPWD;
    private TextView tvLogin;
    private TextView tv_more;
    private Button btn;
    /**
     * Null means logged out, and every click handler branches on it. It is loaded from preferences
     * in onResume and set back to null after a logout reply.
     */
    private String uidx;//用户id
    /**
     * Read from preferences in onResume and shown by showAndHide; setInfoFromHttp later overwrites
     * the shown text with the nickname or phone.
     */
    private String userName;
    /**
     * Message codes for the handler. Each worker thread tags its reply with one so the handler knows
     * how to parse it.
     */
    private final int QUIT_LOGIN = 1001;
    private final int GET_LOGIN_INFO = 1002;

    /**
     * Public and static, so it is shared by all instances and visible to other classes. This class
     * only reads it in showMsgDot and resets it to false when the message list is opened.
     */
    public static boolean mIsNewMsg = false;

    public FifthFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        mRoot = inflater.inflate(R.layout.fragment_04, null);

        circularImage = (CircularImage) mRoot.findViewById(R.id.ci_user);
        // Default avatar until setInfoFromHttp loads a header image.
        circularImage.setImageResource(R.drawable.my_photo);

        tvLogin = (TextView) mRoot.findViewById(R.id.iv_login);
        mtvName = (TextView) mRoot.findViewById(R.id.tv_name);
        mtvType = (TextView) mRoot.findViewById(R.id.tv_type);
        rl_HYJBXX = (RelativeLayout) mRoot.findViewById(R.id.rl_HYJBXX);
        rl_HYEWM = (RelativeLayout) mRoot.findViewById(R.id.rl_HYEWM);
        rl_HYQY = (RelativeLayout) mRoot.findViewById(R.id.rl_HYQY);
        rl_WDYHQ = (RelativeLayout) mRoot.findViewById(R.id.rl_WDYHQ);
        rl_forgetPWD = (RelativeLayout) mRoot.findViewById(R.id.rl_forgetPWD);
        tv_more = (TextView) mRoot.findViewById(R.id.tv_more);
        btn = (Button) mRoot.findViewById(R.id.bt_out);

        iv_myCollectedShop = (ImageView) mRoot.findViewById(R.id.iv_my_collected);
        iv_my_sign = (ImageView) mRoot.findViewById(R.id.iv_my_sign);
        iv_my_msg = (ImageView) mRoot.findViewById(R.id.iv_my_msg);

        mMsgDot = (ImageView) mRoot.findViewById(R.id.iv_my_msg_flag);

        mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);

        setListener();


        return mRoot;
    }

    /**
     * Applies the layout for the current uidx, so it must run after uidx is set. Logged in, it
     * shows the name, type, logout button and password row and hides the login prompt. Logged out,
     * it does the reverse. With no stored user name, the name field gets a placeholder text.
     */
    private void showAndHide() {
        if (uidx != null) {
            tvLogin.setVisibility(View.GONE);
            mtvName.setVisibility(View.VISIBLE);
            mtvType.setVisibility(View.VISIBLE);
            btn.setVisibility(View.VISIBLE);
            rl_forgetPWD.setVisibility(View.VISIBLE);
            if (userName != null) {
                mtvName.setText(userName);
            } else {
                mtvName.setText("暂无用户名");
            }

        } else {
            tvLogin.setVisibility(View.VISIBLE);
            mtvName.setVisibility(View.GONE);
            mtvType.setVisibility(View.GONE);
            rl_forgetPWD.setVisibility(View.GONE);
            btn.setVisibility(View.GONE);
        }
    }

    /**
     * The six member-menu views share this fragment's onClick. The avatar, message icon, login
     * text, password row, "more" text and logout button each get their own listener.
     */
    private void setListener() {
        circularImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While logged in, tapping the avatar does nothing; only the logged-out case
                // offers a dialog to go to Login.
                if (uidx == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("尚未登陆");
                    builder.setMessage("是否先登陆？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(mContext,
                                    Login.class);
                            mContext.startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        });

        iv_myCollectedShop.setOnClickListener(this);
        iv_my_sign.setOnClickListener(this);
        rl_WDYHQ.setOnClickListener(this);
        rl_HYJBXX.setOnClickListener(this);
        rl_HYEWM.setOnClickListener(this);
        rl_HYQY.setOnClickListener(this);

        iv_my_msg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (uidx == null) {
                    Intent intent = new Intent(mContext,
                            Login.class);
                    mContext.startActivity(intent);
                } else {
                    // The flag is cleared and the dot hidden before the list opens, so the dot is
                    // already gone on return; onResume calls showMsgDot again anyway.
                    mIsNewMsg = false;
                    showMsgDot();
                    Intent intent = new Intent(mContext,
                            myMsgList.class);
                    mContext.startActivity(intent);
                }
            }
        });

        tvLogin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        Login.class);
                mContext.startActivity(intent);
            }
        });

        rl_forgetPWD.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (uidx == null) {
                    Intent intent = new Intent(mContext,
                            Login.class);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext,
                            ForgetPassword.class);
                    mContext.startActivity(intent);
                }
            }
        });

        tv_more.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        MoreActivity.class);
                mContext.startActivity(intent);
            }
        });

        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 退出登录
                if (uidx != null) {
                    // The logout request runs on a separate thread, and the reply goes back
                    // through the handler so the view and dialog work happens on the handler's
                    // thread. A tap while logged out sends nothing.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The reply may be null, and the handler drops null replies, so in
                            // that case the login state stays unchanged.
                            JSONObject jo1 = new BridgeGet().quitLogin(uidx);
                            Message msg = handler.obtainMessage();
                            msg.what = QUIT_LOGIN;
                            msg.obj = jo1;
                            handler.sendMessage(msg);
                        }
                    }).start();
                }
            }
        });

    }

    public void toForgetPWD(View v) {
        Intent intent = new Intent(mContext,
                ForgetPassword.class);
        mContext.startActivity(intent);

    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * both worker threads post here. It dispatches on msg.what, and a null msg.obj is ignored for
     * every code.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {

            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject != null) {
                switch (msg.what) {
                    case QUIT_LOGIN:
                        try {
                            // If "flag" or "result" is missing, getString throws. The catch then
                            // skips everything below, including clearing uidx and the stored id,
                            // so the user stays logged in.
                            String flag = jsonObject.getString("flag");
                            String result1 = jsonObject.getString("result");
                            if (flag.equals("success")) {//退出登录成功
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        mContext);
                                builder.setTitle("示例广场");
                                builder.setMessage(result1);
                                builder.setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                                Intent intent = new Intent(
                                                        mContext,
                                                        Login.class);
                                                mContext.startActivity(intent);
                                            }
                                        });
                                AlertDialog alertDialog = builder.create();
                                // 回复到达前已离开本页时不再弹窗
                                if (isAdded() && !getActivity().isFinishing()) {
                                    alertDialog.show();
                                }
                            } else {
                                Toast.makeText(mContext, jsonObject.getString("errorMessage"), 3000).show();
                            }
                            // 清除登录信息
                            uidx = null;
                            // This runs whether the flag was "success" or not. Each case writes
                            // null over the stored id, so the next onResume reads a logged-out
                            // state, and commit writes the change before returning.
                            SharedPreferences sp = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("uIdx", null);
                            editor.commit();

                            // With uidx now null, this switches the screen to the logged-out
                            // layout.
                            showAndHide();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case GET_LOGIN_INFO:
                        try {
                            String flag = jsonObject.getString("flag");
                            // Unlike the logout branch, this compares without case, so "SUCCESS"
                            // is accepted too.
                            if (flag.equalsIgnoreCase("success")) {
                                JSONArray jsonArray = jsonObject
                                        .getJSONArray("result");
                                // The "result" value must be an array; setInfoFromHttp reads only
                                // its first element.
                                setInfoFromHttp(jsonArray);

                            } else {
                                Toast.makeText(mContext,
                                        jsonObject.getString("errorMessage"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;

                }
            }
        }
    };

    /**
     * Reads uidx when run executes rather than when the thread is created. onResume starts it only
     * after finding a non-null id.
     */
    public class MemberInfoThread extends Thread {

        @Override
        public void run() {

            JSONObject jo = new BridgeGet().getMemberInfo(uidx);
            Message msg = handler.obtainMessage();
            msg.what = GET_LOGIN_INFO;
            msg.obj = jo;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The id and name are re-read on each resume, so coming back from the Login screen picks
        // up a newly stored id.
        SharedPreferences sp = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        uidx = sp.getString("uIdx", null);
        userName = sp.getString("userName", null);
        if (uidx != null) {
            new MemberInfoThread().start();
        } else {
            // Logged out: resets the avatar, since an image loaded for an earlier user would
            // otherwise remain.
            circularImage.setImageResource(R.drawable.my_photo);
        }
        showMsgDot();
        showAndHide();
    }


    @Override
    public void onClick(View v) {
        // Any of the six shared menu views leads to Login while logged out, whichever was tapped.
        if (uidx == null) {
            Intent intent = new Intent(mContext,
                    Login.class);
            mContext.startActivity(intent);
        } else {
            switch (v.getId()) {
                case R.id.rl_HYQY:// 会员权益
                    Intent intent01 = new Intent(mContext,
                            MemberRight.class);
                    mContext.startActivity(intent01);
                    break;
                case R.id.rl_HYJBXX:// 个人中心
                    Intent intent02 = new Intent(mContext,
                            myCenter.class);
                    mContext.startActivity(intent02);
                    break;
                case R.id.rl_HYEWM:// 个人二维码
                    Intent intent03 = new Intent(mContext,
                            User_QRActivity.class);
                    mContext.startActivity(intent03);
                    break;
                case R.id.rl_WDYHQ:// 我的优惠券
                    Intent intent04 = new Intent(mContext,
                            tickets_discount.class);
                    mContext.startActivity(intent04);
                    break;
                case R.id.iv_my_collected://我收藏的商家
                    Intent intentAttention = new Intent(mContext, attentionShop.class);
                    mContext.startActivity(intentAttention);
                    break;
                case R.id.iv_my_sign: //签到送积分
                    Intent intentSign = new Intent(mContext, mySign.class);
                    mContext.startActivity(intentSign);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows a one-button notice; a null message gets a default text.
     */
    public void showDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("温馨提示");
        if (msg == null) {
            builder.setMessage("暂未开启，敬请期待！");
        } else {
            builder.setMessage(msg);
        }
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }


    /**
     * Uses only index 0 of the array. An empty nickName falls back to phone: nickName "" with
     * phone "139..." shows "139...". A non-empty headerImg "a.jpg" becomes baseUrl +
     * "upload/a.jpg", loaded with a placeholder drawable. A missing key throws, and the catch
     * skips the remaining fields.
     */
    public void setInfoFromHttp(JSONArray jsonArray) {

        try {
            if (jsonArray.getJSONObject(0).getString("nickName").isEmpty()) {
                mtvName.setText(jsonArray.getJSONObject(0).getString("phone"));
            } else {
                mtvName.setText(jsonArray.getJSONObject(0).getString("nickName"));
            }
            if (!jsonArray.getJSONObject(0).getString("headerImg").isEmpty()) {
                String headerImgUrl = BridgeGet.baseUrl + "upload/" + jsonArray.getJSONObject(0).getString("headerImg");
                UilTool.disPlay(headerImgUrl, circularImage, R.drawable.load_before_logo);
            } else {
                circularImage.setImageResource(R.drawable.my_photo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Shows the dot only while mIsNewMsg is true; it reads the static flag shared by all
     * instances.
     */
    public void showMsgDot() {
        if (mIsNewMsg) {
            mMsgDot.setVisibility(View.VISIBLE);
        } else {
            mMsgDot.setVisibility(View.GONE);
        }
    }

}
