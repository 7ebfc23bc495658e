/*
 * Two static Android helpers: one reports whether a connected network is active, the other renders
 * any view into a new bitmap.
 */
package com.jalrovan.tdmap.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

public class AppUtil {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as offline.
		NetworkInfo network = connMgr == null ? null : connMgr.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/**
	 * Draws a view that need not be attached: it is measured at its wanted size and laid out
	 * first.
	 */
	public static Bitmap viewToBitmap(View view) {
		// A size of 0 with UNSPECIFIED puts no limit on either dimension.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// Each side is at least 1, because creating a bitmap with a zero width or height throws.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
				Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
