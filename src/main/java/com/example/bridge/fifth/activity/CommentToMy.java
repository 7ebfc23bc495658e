/*
 * Shows a static comments layout with no logic of its own; closeCommentToMy finishes the activity
 * and takes the View parameter used by layout click handlers.
 */
package com.example.bridge.fifth.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.example.microdisk.R;

public class CommentToMy extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_tomy);
	}

	public void closeCommentToMy(View v) {
		finish();
	}
}
