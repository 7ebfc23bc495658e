package com.jalrovan.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A PopupWindow over a given content view, as wide as the screen and as high as its content.
 * The constructor calls findViews() and then initData().
 */
public abstract class BasePopWindow extends PopupWindow {
    protected View view;

    public BasePopWindow(View view, boolean autoFocus) {
        super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, autoFocus);
        this.view = view;
        findViews();
        initData();
    }

    public abstract void initData();

    public abstract void findViews();
}
