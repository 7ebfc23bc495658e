/*
 * A ListView whose header height and footer bottom margin follow the finger at 1/1.8 of the drag
 * distance. On release, a header taller than its natural height starts a refresh, and a footer
 * margin over 50 dp starts a load-more; each is reported to the IXListViewListener. A single
 * Scroller then animates the header or footer back, and mScrollHeader picks which one. Callers end
 * each operation with stopRefresh or stopLoadMore. The footer does nothing until
 * setPullLoadEnable(true) is called.
 */
package com.example.bridge.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.example.microdisk.R;

/**
 * 下拉刷新、上拉加载更多的 ListView：顶部下拉超过头部高度后松手触发 onRefresh，
 * 底部上拉超过一定距离后松手（或点击底部）触发 onLoadMore
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * NORMAL shows the pull hint, READY shows the release hint, and LOADING shows the progress
     * bar.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;
    /**
     * Drag damping: moving the finger 90 px changes the header height or footer margin by 50 px.
     */
    private static final float OFFSET_RATIO = 1.8f;
    private static final int SCROLL_DURATION = 400;

    private final Scroller mScroller;
    private IXListViewListener mListener;
    /**
     * -1 means no gesture is in progress. It is reset on release so the next gesture measures from
     * its own first event.
     */
    private float mLastY = -1;
    /**
     * Tells computeScroll whether the running animation drives the header height (true) or the
     * footer margin (false). A new startScroll replaces whatever was running.
     */
    private boolean mScrollHeader;

    private final LinearLayout mHeaderView;
    private final View mHeaderContent;
    private final TextView mHeaderHint;
    private final TextView mHeaderTime;
    private final View mHeaderArrow;
    private final ProgressBar mHeaderProgress;
    /**
     * The header's natural height from its layout. It is both the pull distance that triggers a
     * refresh and the height held while refreshing.
     */
    private final int mHeaderHeight;
    private boolean mPullRefreshing;

    private final View mFooterView;
    private final RelativeLayout mFooterContent;
    private final TextView mFooterHint;
    private final ProgressBar mFooterProgress;
    private final int mLoadMoreDelta;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mFooterAdded;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        LayoutInflater inflater = LayoutInflater.from(context);

        mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
        // The layout's height is read as the threshold before being set to 0, so the header starts
        // collapsed; the header content therefore needs a fixed height in its layout.
        mHeaderHeight = mHeaderContent.getLayoutParams().height;
        mHeaderContent.getLayoutParams().height = 0;
        // The header is added as a non-selectable item with no data.
        addHeaderView(mHeaderView, null, false);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
        mFooterContent = (RelativeLayout) mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        // 50 dp in pixels, for example 100 px on a screen with density 2.0.
        mLoadMoreDelta = (int) (50 * context.getResources().getDisplayMetrics().density);
        // The footer stays hidden until setPullLoadEnable(true) is called.
        mFooterContent.setVisibility(GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部要在最后加入，保证它排在所有行之后
        if (!mFooterAdded) {
            // The flag makes repeated setAdapter calls add the footer only once.
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * Enabling clears mPullLoading, so a load that was never stopped is forgotten. Disabling hides
     * the footer and removes its click handler.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            mPullLoading = false;
            mFooterContent.setVisibility(VISIBLE);
            setFooterState(STATE_NORMAL);
            // Tapping the footer starts a load the same way as pulling it up.
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        } else {
            mFooterContent.setVisibility(GONE);
            mFooterView.setOnClickListener(null);
        }
    }

    /**
     * Does nothing unless a refresh is running; otherwise it resets the header text and animates
     * the header closed.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    /**
     * The footer margin is already animated back on release, so only the text and progress bar
     * change here.
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    /**
     * The text is shown exactly as given; no formatting happens here.
     */
    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    private void startLoadMore() {
        // Stops loads from overlapping and blocks loads while pull-load is disabled.
        if (mPullLoading || !mEnablePullLoad) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void setHeaderState(int state) {
        mHeaderArrow.setVisibility(state == STATE_LOADING ? INVISIBLE : VISIBLE);
        mHeaderProgress.setVisibility(state == STATE_LOADING ? VISIBLE : INVISIBLE);
        mHeaderHint.setText(state == STATE_LOADING ? R.string.xlistview_header_hint_loading
                : state == STATE_READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
    }

    /**
     * The footer hint is hidden while loading. Its text is the ready text only in READY, and the
     * normal text otherwise.
     */
    private void setFooterState(int state) {
        mFooterProgress.setVisibility(state == STATE_LOADING ? VISIBLE : INVISIBLE);
        mFooterHint.setVisibility(state == STATE_LOADING ? INVISIBLE : VISIBLE);
        mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
                : R.string.xlistview_footer_hint_normal);
    }

    private int getHeaderVisibleHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        // Clamped at 0 so an upward drag never gives a negative height; requestLayout applies the
        // change.
        mHeaderContent.getLayoutParams().height = Math.max(0, height);
        mHeaderContent.requestLayout();
    }

    private int getFooterBottomMargin() {
        return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin = Math.max(0, margin);
        mFooterContent.requestLayout();
    }

    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        // 刷新中停在头部高度，否则收起
        int target = mPullRefreshing && height > mHeaderHeight ? mHeaderHeight : mPullRefreshing ? height : 0;
        mScrollHeader = true;
        // The Scroller only interpolates a number from height to target; computeScroll applies it
        // as the header height on each frame.
        mScroller.startScroll(0, height, 0, target - height, SCROLL_DURATION);
        invalidate();
    }

    private void resetFooterHeight() {
        int margin = getFooterBottomMargin();
        // At a margin of 0 there is nothing to animate, and the running animation is left alone.
        if (margin > 0) {
            mScrollHeader = false;
            mScroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's current value to the header or footer, then posts
        // another invalidate so computeScroll runs again until the animation ends.
        if (mScroller.computeScrollOffset()) {
            if (mScrollHeader) {
                setHeaderVisibleHeight(mScroller.getCurrY());
            } else {
                setFooterBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no ACTION_DOWN was seen, the first event's own Y becomes the start, so its delta is
        // 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        // True when the last list position, the footer included, is on screen.
        boolean atBottom = getLastVisiblePosition() == getCount() - 1;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            // A positive delta means the finger moved down since the last event.
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            // At the top, a downward drag grows the header, and once it is showing an upward drag
            // shrinks it back.
            if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RATIO));
                if (!mPullRefreshing) {
                    // During a refresh the LOADING text is left alone.
                    setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
                }
                // Keeps the list pinned to the top while the header changes height.
                setSelection(0);
            } else if (mEnablePullLoad && atBottom && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                // Subtracting the delta grows the margin on upward moves, which have a negative
                // delta.
                setFooterBottomMargin(getFooterBottomMargin() - (int) (deltaY / OFFSET_RATIO));
                if (!mPullLoading) {
                    setFooterState(getFooterBottomMargin() > mLoadMoreDelta ? STATE_READY : STATE_NORMAL);
                }
            }
            break;
        // ACTION_UP, ACTION_CANCEL and every other action count as a release.
        default:
            mLastY = -1;
            if (getFirstVisiblePosition() == 0) {
                // Only one onRefresh fires per refresh, because mPullRefreshing blocks another
                // until stopRefresh.
                if (!mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
                    mPullRefreshing = true;
                    setHeaderState(STATE_LOADING);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                // Runs in both cases: it collapses the header, or settles it at its natural height
                // during a refresh.
                resetHeaderHeight();
            }
            if (atBottom) {
                if (mEnablePullLoad && getFooterBottomMargin() > mLoadMoreDelta) {
                    startLoadMore();
                }
                // Always animates the footer margin back to 0, whether or not a load started.
                resetFooterHeight();
            }
            break;
        }
        // Every event still goes to ListView so normal scrolling keeps working.
        return super.onTouchEvent(ev);
    }
}
