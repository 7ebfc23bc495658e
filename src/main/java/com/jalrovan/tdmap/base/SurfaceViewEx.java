/*
 * Abstract base for SurfaceView subclasses that also run HTTP tasks. It holds one HttpTaskManager,
 * created on first use, and sends each task's lifecycle events back to this view through empty
 * hooks that subclasses override. It also offers toast shortcuts through ToastUtil. Subclasses
 * must still supply init() and the three SurfaceHolder.Callback methods.
 */
package com.jalrovan.tdmap.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalrovan.tdmap.httpBase.HttpTaskCallback;
import com.jalrovan.tdmap.httpBase.HttpTaskManager;
import com.jalrovan.tdmap.httpBase.HttpTaskParams;
import com.jalrovan.tdmap.httpBase.HttpTaskResponse;
import com.jalrovan.tdmap.utils.ToastUtil;

public abstract class SurfaceViewEx extends SurfaceView implements SurfaceHolder.Callback,
        HttpTaskCallback {

    /**
     * Null until the first executeHttpTask, so cancel calls before then do nothing and
     * isHttpTaskRunning reports false; once created it is reused for every later task.
     */
    private HttpTaskManager mHttpTaskExecuter;

    public SurfaceViewEx(Context context) {
        super(context);
        init();
    }

    public SurfaceViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SurfaceViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor, before any subclass field initializers run, so an override
     * must not rely on subclass fields being set yet.
     */
    protected abstract void init();

    public void abortAllHttpTask() {
        if (mHttpTaskExecuter != null) {
            mHttpTaskExecuter.cancelAll();
        }
    }

    public void abortHttpTask(final int id) {
        if (mHttpTaskExecuter != null) {
            mHttpTaskExecuter.cancelTask(id);
        }
    }

    public boolean executeHttpTask(int id, HttpTaskParams httpReqParam,
                                   HttpTaskResponse httpTaskResponse) {
        if (mHttpTaskExecuter == null) {
            mHttpTaskExecuter = new HttpTaskManager(getContext());
        }

        // Passes this view as the callback, so task events arrive at the onHttpTask methods below;
        // the boolean is whatever the manager's execute returns.
        return mHttpTaskExecuter
                .execute(id, httpReqParam, httpTaskResponse, SurfaceViewEx.this);
    }

    public boolean isHttpTaskRunning(final int id) {
        return mHttpTaskExecuter != null && mHttpTaskExecuter.isRunning(id);
    }

    /**
     * A View has no onDestroy of its own, so pending tasks are cancelled only when a subclass or
     * caller invokes this.
     */
    protected void onDestroy() {
        // abort http task.
        abortAllHttpTask();
    }

    /**
     * Empty defaults; subclasses override only the task events they need.
     */
    @Override
    public void onHttpTaskAborted(int id) {
    }

    @Override
    public void onHttpTaskFailed(int id, int resCode) {
    }

    @Override
    public void onHttpTaskPre(int id) {
    }

    @Override
    public void onHttpTaskResponseInBackground(int id, HttpTaskResponse response) {
    }


    @Override
    public void onHttpTaskSuccess(int id, HttpTaskResponse response) {
    }

    protected void showToast(final int resId) {
        ToastUtil.showToast(resId);
    }

    protected void showToast(final String msg) {
        ToastUtil.showToast(msg);
    }

}
