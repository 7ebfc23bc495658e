/*
 * Sets up shared bitmap decode settings once at class load and forwards string resource lookups to
 * a Context.
 */
package com.jalrovan.tdmap.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapOptions {

	private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	
	static {
		decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		decodeOptions.inDither = false;
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;
	}

	/**
	 * ToastUtil uses this to resolve message ids; an unknown id makes Context.getString throw.
	 */
	public static String getString(Context paramContext, int resId) {
		return paramContext.getString(resId);
	}

}
