/*
 * Wraps one scrollable child and turns a downward drag, begun while that child is at its top, into
 * a refresh request. onInterceptTouchEvent records where the press started and takes over the
 * gesture once the finger has moved down past the touch slop. onTouchEvent then moves the child by
 * half the distance pulled. On release past the trigger it calls setRefreshing(true) and then the
 * listener. mDownY links the two handlers, and mRefreshing blocks new pulls until the owner calls
 * setRefreshing(false).
 */
package com.jalrovan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 下拉刷新：包住一个列表，列表在顶部时下拉超过一定距离后松手即触发 onRefresh
 */
public class PullRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ProgressBar mProgress;
    private final int mTouchSlop;
    /**
     * 64dp in pixels, truncated. It is compared with the halved pull, so at density 2 (128px) the
     * finger must travel more than 256px.
     */
    private final int mTrigger;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    /**
     * Set only on ACTION_DOWN in onInterceptTouchEvent; onTouchEvent measures the pull from it.
     */
    private float mDownY;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = (int) (64 * context.getResources().getDisplayMetrics().density);
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(GONE);
        // Added in the constructor, so children inflated from layout come after it; getList copes
        // with either order.
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mProgress.setVisibility(refreshing ? VISIBLE : GONE);
        // Moves the progress bar to the last index so it draws over the list; after this, child 0
        // is the list.
        mProgress.bringToFront();
    }

    private View getList() {
        // Picks index 1 while the progress bar is still first, otherwise index 0. With no other
        // child, getChildAt returns null and both handlers bail out.
        return getChildAt(getChildAt(0) == mProgress ? 1 : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || getList() == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // canScrollVertically(-1) is false only when the list is at its top, so upward drags
            // and mid-list drags stay with the list.
            return ev.getY() - mDownY > mTouchSlop && !getList().canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View list = getList();
        if (!isEnabled() || mRefreshing || list == null) {
            return false;
        }
        // Clamped at zero so an upward move never lifts the list. Example: down at 100, now at
        // 400, so pulled is 150.
        float pulled = Math.max(0, ev.getY() - mDownY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                list.setTranslationY(pulled);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The list always snaps back; a cancelled gesture never refreshes because of the
                // ACTION_UP check below.
                list.setTranslationY(0);
                if (pulled > mTrigger && ev.getActionMasked() == MotionEvent.ACTION_UP && mListener != null) {
                    setRefreshing(true);
                    mListener.onRefresh();
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }
}
