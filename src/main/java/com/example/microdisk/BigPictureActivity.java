/*
 * Shows server images full screen, one at a time, in an ImageSwitcher. onCreate reads the file
 * names and start index from the launching intent and loads the first image. onTouch treats each
 * finger-down and finger-up pair as a swipe that moves currentPosition one step and loads the
 * neighbouring image, or closes the screen when there is no horizontal movement. Each image URL is
 * BridgeGet.baseUrl plus "upload/" plus the file name, fetched through UilTool.
 */
package com.example.microdisk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.example.bridge.utils.BridgeGet;
import com.quavonix.UilTool;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class BigPictureActivity extends Activity implements ViewSwitcher.ViewFactory,
		View.OnTouchListener {

	private ImageSwitcher mImageSwitcher;

	/**
	 * The start index from the intent, used only for the first load; currentPosition tracks the
	 * image after that.
	 */
	private int position;

	private Context mContext;

	/**
	 * X of the last ACTION_DOWN, compared with the ACTION_UP X to choose the swipe direction.
	 */
	private float downX;
	
	/**
	 * File names under the upload folder. The list must be non-null and non-empty, since onCreate
	 * calls size() and get(position) on it.
	 */
	private ArrayList<String> mDatas;

	private TextView tagTv;

	/**
	 * Zero-based index of the image shown or being loaded. It changes before the load finishes, so
	 * the picture and counter trail it until then.
	 */
	private int currentPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getBaseContext();
		setContentView(R.layout.activity_big_picture);
		mDatas = getIntent().getStringArrayListExtra("imgs");
		// Must lie in 0..size-1 of the list, or get(position) throws. A missing extra defaults to
		// 0.
		position = getIntent().getIntExtra("position", 0);
		currentPosition = position;
		mImageSwitcher = (ImageSwitcher) findViewById(R.id.imageSwitcher1);
		tagTv = (TextView) findViewById(R.id.tv_tag);
		// The counter is one-based: start index 2 in a list of 5 shows "3 / 5".
		tagTv.setText(currentPosition + 1 + " / " + mDatas.size());
		// The factory is set before any drawable is shown, because setImageDrawable switches
		// between the two views it creates.
		mImageSwitcher.setFactory(this);
		mImageSwitcher.setOnTouchListener(this);
		// The load is asynchronous and only completion sets the drawable. A failed or cancelled
		// first load leaves the switcher empty.
		UilTool.loadImage(BridgeGet.baseUrl + "upload/" + mDatas.get(position),new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			}
			
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				Drawable drawable = new BitmapDrawable(arg2);
				mImageSwitcher.setImageDrawable(drawable);
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true below consumes ACTION_DOWN, which lets this listener receive the matching
		// ACTION_UP.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float lastX = event.getX();
			// Finger moved right, so go back one image. For example, down at 100 and up at 300
			// with currentPosition 2 loads index 1; at index 0 nothing happens.
			if (lastX > downX) {
				if (currentPosition > 0) {
					// Animations are set before the load, so the swap done later in
					// onLoadingComplete plays them.
					mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(
							mContext, R.anim.left_in));
					mImageSwitcher.setOutAnimation(AnimationUtils
							.loadAnimation(mContext, R.anim.right_out));
					currentPosition --;
					UilTool.loadImage(BridgeGet.baseUrl + "upload/" + mDatas.get(currentPosition),new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}
						
						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						}
						
						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
							Drawable drawable = new BitmapDrawable(arg2);
							mImageSwitcher.setImageDrawable(drawable);
							// The counter changes only here. If this load fails, currentPosition
							// has already moved while the image and text still show the previous
							// picture.
							tagTv.setText(currentPosition + 1 + " / " + mDatas.size());
						}
						
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
				}
			} else if (lastX < downX) {
				// Finger moved left: advance unless already at the last index, size-1.
				if (currentPosition < mDatas.size() - 1) {
					mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(
							mContext, R.anim.right_in));
					mImageSwitcher.setOutAnimation(AnimationUtils
							.loadAnimation(mContext, R.anim.lift_out));
					currentPosition ++;
					UilTool.loadImage(BridgeGet.baseUrl + "upload/" + mDatas.get(currentPosition),new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}
						
						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						}
						
						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
							Drawable drawable = new BitmapDrawable(arg2);
							mImageSwitcher.setImageDrawable(drawable);
							tagTv.setText(currentPosition + 1 + " / " + mDatas.size());
						}
						
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
				}
			} else {
				// Down and up at the same X count as a tap, which closes the gallery.
				this.finish();
			}
			break;
		}
		return true;
	}

	// /////////////////必须重写的方法//////////////////////////////
	@Override
	public View makeView() {
		// ImageSwitcher calls this when the factory is set, once for each of its two child views.
		// Each view has a black background, fills its parent and scales the bitmap to fit inside
		// without cropping.
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(0xFF000000);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new ImageSwitcher.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return imageView;
	}
}
