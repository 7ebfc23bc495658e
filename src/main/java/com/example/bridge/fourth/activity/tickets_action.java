/*
 * Shows the activity-coupon screen from the ticket_action layout; closeActionTickets, which takes
 * a View as onClick handlers do, finishes it.
 */
package com.example.bridge.fourth.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.example.microdisk.R;

/**
 * 惠券----活动惠券界面
 */
public class tickets_action extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticket_action);
    }
    public void closeActionTickets(View v){
        finish();
    }
}
