/*
 * Draws a gradient band, color1 at both ends and color2 in the middle, that sweeps left to right
 * across the view as a buffering indicator. startAnim and endAnim only set two flags. onDraw does
 * the work: while either flag is set it advances mProgress and calls postInvalidate, so the loop
 * stops on the first draw after both flags are false.
 */
package com.dralavo.vod.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import screen.ScreenUtils;

public class VideoBufferLoadingView extends View {

    private boolean startAnim = false;
    private boolean animToEnd = false;
    private Paint mPaint;
    private int mProgress;
    private int[] colors;
    /**
     * Replaced in initView by the result of ScreenUtils' dpToPx(150), so 200 is never drawn with.
     */
    private int drawWidth = 200;
    private int color1, color2;

    public VideoBufferLoadingView(Context context) {
        super(context);
        initView();
    }

    public VideoBufferLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoBufferLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        color1 = Color.parseColor("#00FF6C1D");
        color2 = Color.parseColor("#FF6C1D");
        colors = new int[]{color1, color2, color1};
        drawWidth = ScreenUtils.getInstance().dpToPx(150);
    }

    /**
     * 停止动画，当前一轮播放到末尾后结束
     */
    public void endAnim() {
        if (!startAnim) return;
        startAnim = false;
        animToEnd = true;
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (startAnim || animToEnd) {
            Shader mShader = new LinearGradient(mProgress, 0, mProgress + drawWidth, getHeight(),
                    colors, null, Shader.TileMode.CLAMP);
            mPaint.setShader(mShader);
            canvas.drawRect(mProgress, 0, mProgress + drawWidth, getHeight(), mPaint);
            // The band moves 25 px per frame. With a width of 800 a sweep ends once mProgress
            // reaches 1000, after 40 frames, which lets the band slide fully past the right edge.
            mProgress += 25;
            if (mProgress >= getWidth() * 1.25) {
                mProgress = 0;
                if (animToEnd) {
                    animToEnd = false;
                }
            }
            postInvalidate();
        }
    }

    public void startAnim() {
        // A finishing sweep keeps its position and its running redraw loop, so it only has to be
        // marked as running again.
        if (animToEnd) {
            startAnim = true;
            animToEnd = false;
        } else if (!startAnim) {
            startAnim = true;
            animToEnd = false;
            mProgress = 0;
            postInvalidate();
        }
    }
}
