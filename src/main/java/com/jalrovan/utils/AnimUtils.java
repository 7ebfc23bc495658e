/*
 * Splits a straight move from src to dest into evenly spaced per-frame points at a fixed 30 frames
 * per second, scaling coordinates by 1000 and truncating them.
 */
package com.jalrovan.utils;

import android.graphics.PointF;

import java.util.ArrayList;

public class AnimUtils {

	private static int animDuration = 1000;
	private static int DEFAULT_FRAME_RATE = 30;

	public static ArrayList<PointF> getAnimPoints(PointF src,PointF dest){
		float scrDisX = dest.x - src.x;
		float scrDisY = dest.y - src.y;
		// The frame count is 1000*30/1000 = 30. The loop emits points 1..29 and dest itself is
		// the 30th. From (0,0) to (3,0), the step is 0.1.
		float stepLengthX = scrDisX / ((animDuration*DEFAULT_FRAME_RATE/1000));
		float stepLengthY = scrDisY / ((animDuration*DEFAULT_FRAME_RATE/1000));
		ArrayList<PointF> pList = new ArrayList<PointF>();
		float pX = src.x;float pY = src.y;
		// If setAnimDuration brings the frame count to 1 or less (under 67 ms), this loop adds
		// nothing and only dest is returned.
		for(int i = 1; i < (animDuration*DEFAULT_FRAME_RATE/1000); i++){
			pX = pX + stepLengthX;
			pY = pY + stepLengthY;
			// Truncation is toward zero: a sum of 0.1 becomes 100.
			float x = (int)(pX * 1000);
			float y = (int)(pY * 1000);
			pList.add(new PointF(x, y));
		}
		pList.add(new PointF((int)(dest.x * 1000), (int)(dest.y * 1000)));
		return pList;
	}

	public static int getFrameInterval(){
		// Integer division: 1000/30 gives 33 ms.
		return 1000/DEFAULT_FRAME_RATE;
	}

	public static int getAnimDuration() {
		return animDuration;
	}

	public static void setAnimDuration(int animDuration) {
		AnimUtils.animDuration = animDuration;
	}
}
