/*
 * Shows the member-rights layout. closeMemberRight finishes the screen and has the public void
 * (View) form that an android:onClick handler needs.
 */
package com.example.bridge.fifth.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.example.microdisk.R;

/**
 * 会员权益
 */
public class MemberRight extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_right);
	}

	public void closeMemberRight(View v) {
		finish();
	}
}
