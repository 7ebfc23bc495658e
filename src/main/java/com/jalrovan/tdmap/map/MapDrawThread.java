/*
 * Background draw loop for a MapView: on each pass that is not paused and finds mapView.drawOk
 * set, it locks the surface canvas, has the view draw into it, sleeps frameDelay ms and posts the
 * canvas. Drawing and the paused wait both synchronize on the SurfaceHolder, and stopRunning ends
 * the loop after the current pass.
 */
package com.jalrovan.tdmap.map;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class MapDrawThread extends Thread {
    private static final String TAG = MapDrawThread.class.getSimpleName();

    /**
     * The 30 ms sleep, plus draw time, keeps the loop below about 33 frames a second.
     */
    private final int frameDelay = 30;
    private SurfaceHolder holder;
    private MapView mapView;
    /**
     * Volatile so the loop sees a stopRunning call made from another thread.
     */
    private volatile boolean running = true;
    private boolean paused;

    public MapDrawThread(SurfaceHolder holder, MapView mapView) {
        super();
        this.holder = holder;
        this.mapView = mapView;
        this.paused = false;
    }

    public final void stopRunning() {
        this.running = false;
    }

    @Override
    public void run() {
        while (this.running) {
            Canvas canvas = null;
            if (!this.paused) {
                if (this.mapView.drawOk) {
                    try {
                        synchronized (this.holder) {
                            canvas = this.holder.lockCanvas(null);
                            if (canvas != null) {
                                mapView.draw(canvas);
                            }
                            // The sleep comes before the finally block, so each frame is posted
                            // only after the delay.
                            Thread.sleep(frameDelay);
                        }
                    } catch (Exception e) {
                        // 同步绘制MapView异常
                    } finally {
                        // Unlocks only when a lock succeeded, and does so even when drawing
                        // throws.
                        if (canvas != null) {
                            this.holder.unlockCanvasAndPost(canvas);
                        }
                    }
                }
            } else {
                synchronized (this.holder) {
                    try {
                        // wait releases the holder's monitor until another thread notifies on it;
                        // after that the view's listener is unregistered.
                        holder.wait();
                        this.mapView.unregisterListener();
                    } catch (InterruptedException e) {
                        // 绘制线程暂停异常
                    }
                }
            }
        }
    }
}
