/*
 * Shows the editor's toast requests through ToastUtil: resource ids and text use the one-argument
 * showToast calls, while showResourceDelayed passes Toast.LENGTH_LONG.
 */
package com.ai.piccut.edit;

import android.widget.Toast;

import app.jalvevan.ToastDisplay;
import tv.athena.util.toast.ToastUtil;

class LogDelegate implements ToastDisplay {
    public LogDelegate() {}

    @Override
    public void showResource(int i) {
        ToastUtil.showToast(i);
    }

    @Override
    public void showText(String s) {
        ToastUtil.showToast(s);
    }

    @Override
    public void showResourceDelayed(int i) {
        ToastUtil.showToast(i, Toast.LENGTH_LONG);
    }
}
