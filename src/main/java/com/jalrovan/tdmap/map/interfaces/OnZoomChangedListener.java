/*
 * Two-finger zoom callbacks; the no-argument onZoomEnded fires once fewer than two pointers
 * remain.
 */
package com.jalrovan.tdmap.map.interfaces;

public interface OnZoomChangedListener {

	void onZoomStarted(float x1, float y1, float x2, float y2);

	void onZooming(float x1, float y1, float x2, float y2);

	void onZoomEnded(float x1, float y1, float x2, float y2);

	void onZoomEnded();
}
