/*
 * Wraps a bitmap in a drawing Canvas that uses a filter built once at class load.
 */
package com.jalrovan.tdmap.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public final class CanvasUtil {

	private static Integer cachedInt = null;
	private static PaintFlagsDrawFilter drawFilter = null;
	private static Paint clearPaint;

	static {
		// Clears no paint flags and sets flag bits 3 on each draw through a canvas carrying this
		// filter.
		drawFilter = new PaintFlagsDrawFilter(0, 3);
		clearPaint = new Paint();
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public static Canvas createCanvas(Bitmap bitmap) {
		Canvas canvas = new Canvas(bitmap);
		// A filter already on the canvas is kept.
		if (canvas.getDrawFilter() == null) {
			canvas.setDrawFilter(drawFilter);
		}
		return canvas;
	}
}
