package com.yy.pushsvc.template;

/**
 * Gives the placeholder drawable shown until (or instead of) a template image.
 */
public interface IImgFailCallback {
    int getFailImgId(int width, int height);
}
