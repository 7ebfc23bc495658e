/*
 * Shows the coupon exchange-record screen from the ticket_records layout; closeRecordTickets,
 * which takes a View as onClick handlers do, finishes it.
 */
package com.example.bridge.fourth.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.example.microdisk.R;

/**
 * 优惠券----兑换记录界面
 */
public class tickets_records extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticket_records);
    }
    public void closeRecordTickets(View v){
        finish();
    }
}
