/*
 * Tracks the loading dialog in one static reference, so a show call while it is visible opens
 * nothing, and dismissing closes it and clears the reference.
 */
package com.quarilia.android.webview.demo.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 网页加载时的进度对话框
 */
public class UtilDialog {
    private static ProgressDialog mProgressDialog;  // 正在显示的对话框

    /**
     * 显示加载对话框，已有一个在显示时不再打开第二个
     *
     * @param activity 显示对话框的页面
     */
    public static void showProgressDialog(Activity activity) {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog = ProgressDialog.show(activity, null, "加载中...");
    }

    /**
     * 关闭正在显示的加载对话框，没有时什么也不做
     */
    public static void dissProgressDialog() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Clearing even when nothing was showing lets the next show call open a fresh dialog.
        mProgressDialog = null;
    }
}
