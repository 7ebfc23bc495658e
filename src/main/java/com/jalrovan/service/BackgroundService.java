/*
 * Runs WiFi-based indoor positioning as an Android service and hands each fix to a static
 * BackgroundLocationListener, keeping the latest one in a static field for callers. Three
 * activities start and stop positioning through ForegroundCommandListener, registered in onCreate
 * and cleared in onDestroy. Errors, and messages naming a POI or a nearest place, pass through a
 * Handler so toasts and popup text change on the thread that built the service. A popup view is
 * inflated with its text, its touch tracking and left or right fling animations.
 */
package com.jalrovan.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bridge.entity.Poi;
import com.example.bridge.entity.PoiSingleton;
import com.example.bridge.second.activity.SecondActivity;
import com.example.microdisk.R;
import com.jalrovan.activity.IndoorNavActivity;
import com.jalrovan.activity.ParkingActivity;
import com.jalrovan.listener.BackgroundLocationListener;
import com.jalrovan.listener.ForegroundCommandListener;
import com.jalrovan.locationservicese.Errors;
import com.jalrovan.locationservicese.IndoorLocation;
import com.jalrovan.locationservicese.WirelessLocation;
import com.jalrovan.locationservicese.interfaces.IndoorLocationListener;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

/**
 * Runs indoor location updates in the background and prepares a popup hint
 * that can be flung away.
 */
public class BackgroundService extends Service implements
		IndoorLocationListener, ForegroundCommandListener {

	private static final String TAG = "*****BG Service*****";
	private static final int MSG_IN_BUILDING = 100;
	private static final int MSG_ERROR = 101;
	private static final int MSG_NEAREST_PLACE = 102;
	/**
	 * Built in the constructor with the no-argument Handler, so it runs on the looper of the
	 * thread that creates the service; callbacks from other threads post here instead of touching
	 * views directly.
	 */
	private final Handler messageHandler;

	// POI sync fail
	private static final int ERR_POI_SYNC_FAIL = 201;

	// Data module
	private WirelessLocation wifiLocation;
	// WiFi manager
	private WifiManager wifiMgr;

	// Listener
	private static BackgroundLocationListener bgLocationListener = null;

	// Popup window
	private String popupString = null;
	private static WindowManager windowManager;
	private WindowManager.LayoutParams popupParams;
	/**
	 * Static, so the inflated popup stays reachable across service instances; each onCreate
	 * replaces it through initPopupFling.
	 */
	private static View hintView;
	private TextView popupTextView;

	/**
	 * Set true on ACTION_DOWN and cleared once the finger moves more than touchSlop pixels on
	 * either axis.
	 */
	private boolean clickFlag = false;
	private float startX;
	private float startY;
	private int touchSlop;

	private Animation flingOffLeft;
	private Animation flingOffRight;
	private View hintViewContainerView;

	/**
	 * Fling limits: distance and off-path in pixels, velocity in pixels per second as
	 * GestureDetector reports it.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	/**
	 * Static so activities can read the latest fix without binding; cleared on every start and
	 * replaced on every location callback.
	 */
	private static IndoorLocation lastIndoorLocation = null;

	/**
	 * Final and false, so every "!mapFlag" check below passes.
	 */
	private final boolean mapFlag = false;

	public BackgroundService() {
		messageHandler = new ServiceMessageHandler(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Handle messages
	 *
	 * @param msg
	 */
	private void handleMessages(final Message msg) {
		switch (msg.what) {
		case MSG_IN_BUILDING:
			Log.i(TAG, "********POI ID:" + msg.obj);
			// msg.obj must be a String here; a null id would fail at indexOf.
			String poiId = (String) msg.obj;
			// Drop everything from the first underscore on
			int underIndex = poiId.indexOf('_');
			// For example "A12_3" becomes "A12"; an id with no underscore is looked up unchanged.
			if (underIndex != -1) {
				poiId = poiId.substring(0, underIndex);
			}
			final Poi poi = getPoiFromId(poiId);
			if (poi != null) {
				Log.i(TAG, "POI NAME:" + poi.getPoiName());
				// Text is the prefix resource, the city name, the POI name and the suffix resource
				// joined with no separators.
				popupString = getString(R.string.at_prefix) + poi.getCityName()
						+ poi.getPoiName()
						+ getString(R.string.at_suffix_nomap);
				if (popupTextView != null) {
					popupTextView.setText(popupString);

					// Once a POI is recognised, positioning stops, since mapFlag is always false.
					if (!mapFlag) {
						stopLocationService();
					}
				}
			}
			break;

		// Display error
		case MSG_ERROR:
			// The code arrives boxed as an Integer from onError or startLocationService.
			final int err = (Integer) msg.obj;
			Log.i(TAG, "*******error:" + err);
			showError(err);
			break;
		// Show nearest place
		case MSG_NEAREST_PLACE:
			if (msg.obj != null) {
				final Poi nearestPlace = (Poi) msg.obj;
				if (!mapFlag) {
					popupString = getString(R.string.near_prefix)
							+ nearestPlace.getCityName()
							+ nearestPlace.getPoiName()
							+ getString(R.string.near_suffix_nomap);
				}
				// popupTextView is assigned in initPopupFling, which onCreate calls.
				popupTextView.setText(popupString);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate() {
		// Get wifi manager
		wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Get window manager
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		// Set services' command listener
		IndoorNavActivity
				.setForegroundCommandListener(BackgroundService.this);
		// Each activity now routes its start and stop commands into this instance.
		SecondActivity.setForegroundCommandListener(BackgroundService.this);
		ParkingActivity.setForegroundCommandListener(BackgroundService.this);

		// Create indoor location module
		wifiLocation = new WirelessLocation(getApplicationContext());

		// Unpacking the data pack runs on its own thread, so onCreate returns without waiting for
		// it.
		Thread unpackDatabaseThread = new Thread() {
			public void run() {
				wifiLocation.setDataPackName("10001");
			}
		};
		unpackDatabaseThread.start();

		wifiLocation.enableLogFile(false);

		// Initialize fling popup
		initPopupFling();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "Destroy service");
		// Stopping and clearing the three registrations keeps the activities from calling into a
		// destroyed service.
		stopLocationService();
		IndoorNavActivity.setForegroundCommandListener(null);
		SecondActivity.setForegroundCommandListener(null);
		ParkingActivity.setForegroundCommandListener(null);
		super.onDestroy();
	}

	@Override
	public void onError(int err) {
		// Callback
		if (bgLocationListener != null) {
			// The listener hears the error at once on the callback thread; the toast follows later
			// through the handler.
			bgLocationListener.onBgErrorReceived(err);
		}
		// Send message
		final Message msg = messageHandler.obtainMessage();
		msg.what = MSG_ERROR;
		msg.obj = err;
		msg.sendToTarget();
	}

	@Override
	public void onValidApRatioResult(boolean isLocationCorrect, double validApRatio) {
	}

	@Override
	public void onLocationReceived(IndoorLocation location) {
		// Stored even when no listener is registered, so getLastIndoorLocation still sees it.
		lastIndoorLocation = location;
		// Update listener
		if (bgLocationListener != null) {
			bgLocationListener.onBgLocationReceived(location);
		}
	}

	@Override
	public void onStartCommand() {
		// Check WiFi
		if (wifiMgr.isWifiEnabled()) {
			startLocationService();
		} else {
			// Show toast
			Toast.makeText(getApplicationContext(), R.string.wifi_state,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onStopCommand() {
		Log.i(TAG, "*********on stop command!!");
		stopLocationService();
	}

	@Override
	public void onStartOutdoor() {
	}

	/**
	 * Handler message
	 */
	private static class ServiceMessageHandler extends Handler {
		private final WeakReference<BackgroundService> serviceRef;

		ServiceMessageHandler(BackgroundService bgService) {
			serviceRef = new WeakReference<BackgroundService>(bgService);
		}

		@Override
		public void handleMessage(Message msg) {
			// The weak reference keeps queued messages from holding the service alive; messages
			// arriving after it is collected are dropped.
			BackgroundService bgService = serviceRef.get();
			if (bgService != null) {
				bgService.handleMessages(msg);
			}
		}
	}

	/**
	 * Set listener
	 *
	 * @param listener
	 */
	public static void setBgLocationListener(BackgroundLocationListener listener) {
		// Only one listener is held at a time; a new call replaces the old one and null clears it.
		bgLocationListener = listener;
	}

	/**
	 * Get last indoor location
	 */
	public static IndoorLocation getLastIndoorLocation() {
		return lastIndoorLocation;
	}

	/**
	 * Get POI info from POI ID
	 *
	 * @param id
	 * @return
	 */
	private Poi getPoiFromId(final String id) {
		final PoiSingleton ps = PoiSingleton.getInstance();
		final List<Poi> poiList = ps.getPois();
		Poi p = null;
		if (poiList != null) {
			// Returns null when the POI list is null, the id is null or empty, or the id is the
			// text "null" in any case; otherwise the first case-insensitive id match wins.
			if (id == null || id.equalsIgnoreCase("")
					|| id.equalsIgnoreCase("null")) {
				return p;
			}
			for (Poi cp : poiList) {
				if (id.equalsIgnoreCase(cp.getPoiId())) {
					p = cp;
					break;
				}
			}
		}
		return p;
	}

	/**
	 * Display error
	 *
	 * @param err
	 */
	private void showError(int err) {
		String errorString;
		// The local code 201 is mapped here next to the library codes; any other unknown code
		// shows the generic message.
		switch (err) {
		case Errors.ERR_WIFI_DISABLED:
			errorString = getResources().getString(R.string.err_wifi_disabled);
			break;
		case Errors.ERR_SERVICE:
			errorString = getResources().getString(R.string.err_svc);
			break;
		case ERR_POI_SYNC_FAIL:
			errorString = getResources().getString(R.string.poi_sync_fail);
			break;
		case Errors.ERR_LOCATION_FAIL:
			errorString = getResources().getString(R.string.err_pos_fail);
			break;
		default:
			errorString = getResources().getString(R.string.err_unknown);
		}
		Toast.makeText(this, errorString, Toast.LENGTH_LONG).show();
	}

	private void startLocationService() {
		// Reset location
		lastIndoorLocation = null;

		// Start wifi location service
		if (wifiLocation != null) {
			// The listener is registered before start so fixes delivered during start are not
			// missed.
			wifiLocation.registerLocationListener(this);
			final int err = wifiLocation.start();
			Log.i(TAG, "starting wifilocation. Err:" + err);

			// A non-zero start result is treated as an error code and reported the same way
			// onError reports one.
			if (err != 0) {
				// Callback
				if (bgLocationListener != null) {
					bgLocationListener.onBgErrorReceived(err);
				}

				final Message msg = messageHandler.obtainMessage();
				msg.what = MSG_ERROR;
				msg.obj = err;
				msg.sendToTarget();
			}
		}
	}

	private void stopLocationService() {
		// Stop all services
		if (wifiLocation != null) {
			// Unregistering first stops callbacks arriving while the module shuts down.
			wifiLocation.unRegisterLocationListener(this);
			wifiLocation.stop();
		}
	}

	/**
	 * Initialize popup window with fling detection
	 */
	private void initPopupFling() {
		final ViewConfiguration vc = ViewConfiguration
				.get(getApplicationContext());
		// Touch slop is density-scaled pixels, the movement below which a gesture still counts as
		// a click.
		touchSlop = vc.getScaledTouchSlop();
		hintView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.popup, null);
		popupTextView = (TextView) hintView.findViewById(R.id.pop_text);

		hintViewContainerView = hintView
				.findViewById(R.id.popup_container);

		// Create popup listener
		final GestureDetector gestureDetector = new GestureDetector(this,
				new FlingDetector());
		// Returning true consumes every event, and each one is also fed to the gesture detector
		// after click tracking.
		hintView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					clickFlag = true;
					startX = event.getX();
					startY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					// Moving beyond the touch slop cancels the click
					int xoffset = (int) Math.abs(startX - event.getX());
					int yoffset = (int) Math.abs(startY - event.getY());
					if (xoffset > touchSlop || yoffset > touchSlop) {
						clickFlag = false;
					}
					break;
				}
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});

		// Full width, content height, system-alert type; not focusable and not touch-modal, so key
		// input and touches outside the popup go to windows behind it.
		popupParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		popupParams.gravity = Gravity.CENTER_HORIZONTAL;
		// Centred horizontally and shifted 300 pixels up from the default vertical position.
		popupParams.y = -300;

		// After Fling Left
		flingOffLeft = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fling_off_left);
		flingOffLeft.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		// After Fling Right
		flingOffRight = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fling_off_right);
		flingOffRight.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	/**
	 * Popup window fling action
	 */
	class FlingDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent arg0) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A fling that drifts more than 250 pixels vertically is ignored.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				return false;
			}

			// Leftward when the start x exceeds the end x by over 120: from 400 to 250 is 150, and
			// at velocityX -500 (magnitude 500 > 200) the left animation plays.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				hintViewContainerView.startAnimation(flingOffLeft);
				hintViewContainerView.invalidate();
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				hintViewContainerView.startAnimation(flingOffRight);
				hintViewContainerView.invalidate();
			}
			// Returns false whether or not an animation started.
			return false;
		}
	}
}
