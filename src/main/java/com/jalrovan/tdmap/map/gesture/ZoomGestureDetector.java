/*
 * Turns a stream of MotionEvents into two-finger zoom callbacks on an OnZoomChangedListener. The
 * constructor probes MotionEvent by reflection for the multi-pointer accessors and stores the
 * result in mSupported. When support is missing, onTouchEvent reports every event as unhandled.
 * Otherwise onTouchEvent drives a start, move and end cycle through mZooming, which links the
 * onZoomStarted, onZooming and onZoomEnded calls across separate events.
 */
package com.jalrovan.tdmap.map.gesture;

import android.view.MotionEvent;

import com.jalrovan.tdmap.map.interfaces.OnZoomChangedListener;

import java.lang.reflect.Method;

public class ZoomGestureDetector {

    private static final String TAG = ZoomGestureDetector.class.getSimpleName();

    private final OnZoomChangedListener mListener;
    private boolean mZooming = false;
    /**
     * Written once by detectMultiTouchSupport during construction and only read afterwards.
     */
    private boolean mSupported = false;

    public ZoomGestureDetector(OnZoomChangedListener mListener) {
        this.mListener = mListener;
        detectMultiTouchSupport();
    }

    /**
     * 检测是否支持多点触控
     */
    private void detectMultiTouchSupport() {
        try {
            Method[] allMethods = MotionEvent.class.getMethods();
            int sum = 0;
            for (int i = 0; i < allMethods.length; i++) {
                Method method = allMethods[i];

                String methodname = method.getName();
                Class[] params = method.getParameterTypes();

                // Java binds && tighter than ||. So getPointerCount matches under any signature,
                // while getPointerId, getX and getY match only with a single int parameter.
                if (methodname.equals("getPointerCount") ||
                        methodname.equals("getPointerId") &&
                                params.length == 1 &&
                                params[0] == int.class ||
                        methodname.equals("getX") &&
                                params.length == 1 &&
                                params[0] == int.class ||
                        methodname.equals("getY") &&
                                params.length == 1 &&
                                params[0] == int.class) {

                    sum++;
                }
            }

            // The count must be exactly four, so a fifth matching overload also leaves support
            // off, as does any exception thrown by reflection.
            if (sum == 4) {
                mSupported = true;
            } else {
                mSupported = false;
            }
        } catch (Exception e) {
            mSupported = false;
        }
    }

    public final boolean isZooming() {
        return mZooming;
    }

    public final boolean onTouchEvent(MotionEvent e) {
        if (!mSupported) {
            return false;
        }

        try {
            // 两点以下, 返回触屏结束
            if (e.getPointerCount() < 2) {
                // Dropping to one finger ends an active zoom through the no-argument onZoomEnded,
                // since there are no longer two pointers' coordinates to pass; with no zoom active
                // the event is left unhandled.
                if (mZooming) {
                    mListener.onZoomEnded();
                    mZooming = false;
                    return true;
                } else {
                    return false;
                }
            }

            // Ok, two-finger touch detected
            int action = e.getAction() & MotionEvent.ACTION_MASK;
            // Only the pointers at indexes 0 and 1 are read, so a third finger contributes no
            // coordinates; on ACTION_POINTER_UP the lifting pointer is still counted in this
            // event.
            float x1 = e.getX(0);
            float x2 = e.getX(1);
            float y1 = e.getY(0);
            float y2 = e.getY(1);
            // The action arrives with its pointer index masked off, e.g. 0x0105 & 0xff gives 5,
            // which is ACTION_POINTER_DOWN.
            switch (action) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Every additional pointer going down restarts the zoom with onZoomStarted,
                    // even when a zoom is already active.
                    mListener.onZoomStarted(x1, y1, x2, y2);
                    mZooming = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (mZooming) {
                        mListener.onZooming(x1, y1, x2, y2);
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    if (mZooming) {
                        mListener.onZoomEnded(x1, y1, x2, y2);
                        mZooming = false;
                    }
                    break;
                default:
                    break;
            }
            // Any event with two or more pointers is reported as handled, including actions the
            // switch ignores.
            return true;
        } catch (Exception ee) {
            // A failed read returns false and leaves mZooming unchanged.
            return false;
        }
    }
}
