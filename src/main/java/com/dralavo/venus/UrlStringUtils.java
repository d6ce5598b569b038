/*
 * Nests an enum of three square image size options.
 */
package com.dralavo.venus;

public class UrlStringUtils {
    /**
     * 图片大小配置。
     */
    public enum EImgUrlSize {
        SIZE_64_64,
        SIZE_120_120,
        SIZE_300_300,
    }
}
