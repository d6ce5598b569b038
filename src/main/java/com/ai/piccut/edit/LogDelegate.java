package com.ai.piccut.edit;

import com.dralavo.commonutil.util.ToastUtil;

import editorsdk.ToastService;

/**
 * Despite its name, this class shows toasts through ToastUtil and does no logging.
 */
class LogDelegate implements ToastService {
    public LogDelegate() {}

    @Override
    public void showToast(int i) {
        ToastUtil.showToast(i);
    }

    @Override
    public void showToast(String s) {
        ToastUtil.showToast(s);
    }

    /**
     * There is no string variant of the long toast; only a resource id is accepted.
     */
    @Override
    public void showLongToast(int i) {
        ToastUtil.showLongToast(i);
    }
}
