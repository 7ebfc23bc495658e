/*
 * Wraps a title-less Dialog that shows a progress spinner above the text "加载中...". show and
 * dismiss pass straight through to the dialog.
 */
package com.example.comment.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：模态，不可取消
 */
public class ShapeLoadingDialog {

    private final Dialog mDialog;

    public ShapeLoadingDialog(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        // 24 dp turned into pixels, for example 48 px at density 2.0.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("加载中...");
        content.addView(text);
        mDialog = new Dialog(context);
        // requestWindowFeature has to come before setContentView.
        mDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        mDialog.setContentView(content);
        // The back key can't close it; only dismiss does.
        mDialog.setCancelable(false);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
