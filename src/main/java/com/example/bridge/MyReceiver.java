/*
 * When the push library broadcasts a received custom message or notification, sets the static
 * mIsNewMsg flag to true; every other action is ignored.
 */
package com.example.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的广播接收器：收到自定义消息或通知时标记有新消息，MainActivity 据此显示红点
 */
public class MyReceiver extends BroadcastReceiver {

    /**
     * A static flag shared across the process. This class only ever sets it to true and never
     * clears it.
     */
    public static boolean mIsNewMsg = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)
                || JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            mIsNewMsg = true;
        }
    }
}
