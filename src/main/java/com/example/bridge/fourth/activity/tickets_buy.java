/*
 * Shows the bought-coupon screen from the ticket_buy layout; closeBuyTickets, which takes a View
 * as onClick handlers do, finishes it.
 */
package com.example.bridge.fourth.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.example.microdisk.R;

/**
 * 优惠券----已购买界面
 */
public class tickets_buy extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticket_buy);
    }
    public void closeBuyTickets(View v){
        finish();
    }
}
