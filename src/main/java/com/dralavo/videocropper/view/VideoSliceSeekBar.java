/*
 * Draws a range selector over the thumbnail strip: two bitmap handles bound a span stored as left
 * and right fractions from 0 to 1 of the track, which is the view width minus two handle widths.
 * onTouchEvent picks a handle or the span on ACTION_DOWN, then on each ACTION_MOVE shifts it by
 * the finger's movement since the previous event, keeping the span width between progressMinDiff
 * and progressMaxDiff. notifyRangeChanged then reports the fractions, with an index naming what
 * moved, and redraws. onDraw maps fractions back to pixels to shade the unselected parts and draw
 * the handles and borders. In fixed mode every drag moves the whole span.
 */
package com.dralavo.videocropper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.FloatRange;

import com.dralavo.videocropper.R;
import com.dralavo.videocropper.StorageUtils2;

public class VideoSliceSeekBar extends View {

    /**
     * Translucent black used to shade the parts outside the selected span.
     */
    private static final int PROGRESS_COLOR = 0x99000000;

    /**
     * Opaque yellow for the top and bottom borders of the selected span.
     */
    private static final int BORDER_COLOR = 0xFFFFE62B;

    private float downX, prevX, progressBorderWidth;
    private Paint paint, paintThumb;
    private Bitmap leftThumbBmp, rightThumbBmp;
    /**
     * One rect reused for every shape onDraw paints.
     */
    public RectF tmpRect;
    private int thumbWidth;

    private DraggingThumb selectedThumb;
    private DraggingStatus selectedStatus;
    /**
     * With both limits at their default 0.1, a handle drag keeps the span exactly 0.1 wide as long
     * as the right fraction is at least 0.1.
     */
    private float progressMinDiff = 0.1f;//left-right 最小间隔
    private float progressMaxDiff = 0.1f; //left-right 最大间隔

    private float leftThumbProgress;
    private float rightThumbProgress;
    private boolean isFixProgress = false;
    private RangeChangeListener mSeekBarChangeListener;
    private boolean isTouch = false;
    /**
     * Pixel positions of the span's edges, recomputed from the fractions in onDraw and
     * onTouchEvent.
     */
    public float leftX, rightX;

    public VideoSliceSeekBar(Context context) {
        super(context);
        init(context);
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private int getProgressWidth() {
        // Track width in pixels; dividing a pixel delta by it gives a fraction, e.g. 1000 px wide
        // with 40 px handles gives 920.
        return getWidth() - thumbWidth * 2;
    }

    private int getProgressMaxX() {
        // Right end of the track in pixels; with the example above, 500 + 460 = 960.
        return getWidth() / 2 + getProgressWidth() / 2;
    }

    private int getProgressMinX() {
        // Left end of the track; with the example above, 500 - 460 = 40, which equals the handle
        // width.
        return getWidth() / 2 - getProgressWidth() / 2;
    }

    public final void init(Context context) {
        paint = new Paint();
        paintThumb = new Paint();
        tmpRect = new RectF();

        leftThumbBmp = BitmapFactory.decodeResource(getResources(), R.drawable.vc_img_range_slider_left);
        rightThumbBmp = BitmapFactory.decodeResource(getResources(), R.drawable.vc_img_range_slider_right);
        // Both handles are taken to be as wide as the left bitmap.
        thumbWidth = leftThumbBmp.getWidth();
        progressBorderWidth = StorageUtils2.dpToPx(getContext(), 2);
        selectedThumb = DraggingThumb.NONE;
        selectedStatus = DraggingStatus.NONE;

        leftThumbProgress = 0;
        // Starts with a span from 0 to progressMinDiff, 0 to 0.1 by default.
        rightThumbProgress = leftThumbProgress + progressMinDiff;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fraction to pixel: x = progress * trackWidth + thumbWidth, so 0.5 on the 920 px track
        // gives 500.
        leftX = leftThumbProgress * getProgressWidth() + thumbWidth;
        rightX = rightThumbProgress * getProgressWidth() + thumbWidth;

        // Draw not selected area.
        paint.setColor(PROGRESS_COLOR);
        // Shades from the track start up to the outer edge of the left handle, then from the outer
        // edge of the right handle to the track end.
        tmpRect.set(thumbWidth, getTop(), leftX - thumbWidth, getBottom());
        canvas.drawRect(tmpRect, paint);
        tmpRect.set(rightX + thumbWidth, getTop(), getWidth() - thumbWidth, getBottom());
        canvas.drawRect(tmpRect, paint);

        // Draw thumbs.

        canvas.drawBitmap(leftThumbBmp, leftX - thumbWidth, 0, paintThumb);
        canvas.drawBitmap(rightThumbBmp, rightX, 0, paintThumb);

        // Draws borders of progress rect.
        paint.setColor(BORDER_COLOR);
        tmpRect.set(leftX, getTop(), rightX, getTop() + progressBorderWidth);
        canvas.drawRect(tmpRect, paint);

        paint.setColor(BORDER_COLOR);
        tmpRect.set(leftX, getBottom() - progressBorderWidth, rightX, getBottom());
        canvas.drawRect(tmpRect, paint);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int parentHeight = MeasureSpec.getSize(heightMeasureSpec); // Full height of parent
        // The view is never measured shorter than the handle bitmap; a taller parent spec is
        // passed through unchanged.
        final int desiredHeight = leftThumbBmp.getHeight(); // View default height
        // using default height if parent height is smaller than it
        int measuredHeight = (desiredHeight > parentHeight) ?
                MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, measuredHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        leftX = leftThumbProgress * getProgressWidth() + thumbWidth;
        rightX = rightThumbProgress * getProgressWidth() + thumbWidth;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Hit test matches the drawn handles: the left handle spans leftX - thumbWidth to
                // leftX, the right one rightX to rightX + thumbWidth; a touch strictly between
                // them grabs the whole span.
                if (leftX - thumbWidth <= x && x <= leftX) {
                    selectedThumb = DraggingThumb.LEFT;
                    selectedStatus = DraggingStatus.MOVE;
                } else if (rightX <= x && x <= rightX + thumbWidth) {
                    selectedThumb = DraggingThumb.RIGHT;
                    selectedStatus = DraggingStatus.MOVE;
                } else {
                    if (leftX < x && x < rightX) {
                        selectedThumb = DraggingThumb.CENTER;
                        selectedStatus = DraggingStatus.MOVE;
                    } else {
                        selectedStatus = DraggingStatus.NONE;
                        selectedThumb = DraggingThumb.NONE;
                    }
                }
                downX = (int) x;
                // Don't move absolutely, but move on any touch.
                prevX = downX;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!isFixProgress && selectedThumb != DraggingThumb.CENTER) {
                    if (selectedThumb == DraggingThumb.LEFT) {
                        // 新的位置所占 x 轴的比例
                        float different = (x - prevX) / getProgressWidth();
                        if (isFixProgress) {
                            leftThumbProgress = clamp(0, rightThumbProgress - progressMinDiff,
                                    leftThumbProgress + different);
                        } else {
                            // 新的 left 不能大于 right - min
                            if (leftThumbProgress + different >= rightThumbProgress - progressMinDiff) {
                                leftThumbProgress = rightThumbProgress - progressMinDiff;
                            } else if (leftThumbProgress + different <= Math.max(0, rightThumbProgress - progressMaxDiff)) {
                                leftThumbProgress = Math.max(0, rightThumbProgress - progressMaxDiff);
                            } else {
                                leftThumbProgress = leftThumbProgress + different;
                            }
                        }
                        isTouch = true;
                        notifyRangeChanged();
                    } else if (selectedThumb == DraggingThumb.RIGHT) {
                        // Right-handle drag mirrors the left one: right stays at least
                        // progressMinDiff and at most progressMaxDiff above left, never over 1.
                        float different = (x - prevX) / getProgressWidth();
                        if (isFixProgress) {
                            rightThumbProgress = clamp(leftThumbProgress + progressMinDiff,
                                    rightThumbProgress + different, 1);
                        } else {
                            // 新的 right 不能小于 left + min
                            if (rightThumbProgress + different <= leftThumbProgress + progressMinDiff) {
                                rightThumbProgress = leftThumbProgress + progressMinDiff;
                            } else if (rightThumbProgress + different >= Math.min(1, leftThumbProgress + progressMaxDiff)) {
                                rightThumbProgress = Math.min(1, leftThumbProgress + progressMaxDiff);
                            } else {
                                rightThumbProgress = rightThumbProgress + different;
                            }
                        }
                        isTouch = true;
                        notifyRangeChanged();
                    }
                } else {
                    // Reached for a span drag, or for any drag in fixed mode, even one that began
                    // outside the handles. The delta stays in pixels so it can be cut at the track
                    // ends.
                    float different = x - prevX;
                    if (different < 0) {
                        // Moving left, the delta is cut so leftX stops at the track start; right
                        // moves by the same fraction, or in fixed mode is set to left plus
                        // progressMinDiff.
                        different = leftX + different < getProgressMinX() ? getProgressMinX() - leftX : different;
                        float progressDifferent = different / getProgressWidth();
                        leftThumbProgress = leftThumbProgress + progressDifferent;
                        if (isFixProgress) {
                            rightThumbProgress = leftThumbProgress + progressMinDiff;
                        } else {
                            rightThumbProgress = rightThumbProgress + progressDifferent;
                        }
                        isTouch = true;
                        selectedThumb = DraggingThumb.CENTER;
                        notifyRangeChanged();
                    } else if (different > 0) {
                        // Moving right, the delta is cut so rightX stops at the track end; left
                        // follows by the same fraction, or in fixed mode is set to right minus
                        // progressMinDiff.
                        different = rightX + different > getProgressMaxX() ? getProgressMaxX() - rightX : different;
                        float progressDifferent = different / getProgressWidth();
                        rightThumbProgress = rightThumbProgress + progressDifferent;
                        if (isFixProgress) {
                            leftThumbProgress = rightThumbProgress - progressMinDiff;
                        } else {
                            leftThumbProgress = leftThumbProgress + progressDifferent;
                        }
                        isTouch = true;
                        selectedThumb = DraggingThumb.CENTER;
                        notifyRangeChanged();
                    }
                }
                selectedStatus = DraggingStatus.MOVE;
                // The next move is measured from this event's position.
                prevX = x;
                break;

            case MotionEvent.ACTION_UP:
                downX = x;
                // Lifting the finger clears the selection and reports the NONE status; other
                // actions, including cancel, leave the selection as it is.
                selectedThumb = DraggingThumb.NONE;
                selectedStatus = DraggingStatus.NONE;
                if (mSeekBarChangeListener != null) {
                    mSeekBarChangeListener.onStatusChanged(selectedStatus);
                }
                break;

            default:
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture's events.
        return true;
    }

    /**
     * Argument order is lower bound, upper bound, value: below the lower bound returns it, above
     * the upper bound returns that, otherwise the value itself.
     */
    public final float clamp(float minVal, float maxVal, float tmpProgress) {
        if (tmpProgress < minVal) return minVal;
        return (tmpProgress > maxVal ? maxVal : tmpProgress);
    }

    public final void notifyRangeChanged() {
        // Only reports when onTouchEvent set isTouch just before this call, so the programmatic
        // setters redraw without calling the listener. The index is 0 for the left handle, 1 for
        // the right and 2 for the span; with no selection nothing is sent.
        if (mSeekBarChangeListener != null && isTouch) {
            if (selectedThumb == DraggingThumb.LEFT) {
                mSeekBarChangeListener.onRangeChanged(leftThumbProgress, rightThumbProgress, 0);
            } else if (selectedThumb == DraggingThumb.RIGHT) {
                mSeekBarChangeListener.onRangeChanged(leftThumbProgress, rightThumbProgress, 1);
            } else if (selectedThumb == DraggingThumb.CENTER) {
                mSeekBarChangeListener.onRangeChanged(leftThumbProgress, rightThumbProgress, 2);
            }
        }
        // Cleared after each call so the next report needs a new touch move.
        isTouch = false;
        invalidate();
    }

    public void setSeekBarChangeListener(RangeChangeListener scrollListener) {
        mSeekBarChangeListener = scrollListener;
    }


    public float getLeftProgress() {
        return leftThumbProgress;
    }

    public float getProgressMinDiff() {
        return progressMinDiff;
    }

    public float getRightProgress() {
        return rightThumbProgress;
    }

    public void setProgressMinDiff(float progressMinDiff) {
        // Changing the minimum resets the span to run from 0 to the new minimum.
        this.progressMinDiff = progressMinDiff;
        leftThumbProgress = 0;
        rightThumbProgress = leftThumbProgress + progressMinDiff;
        notifyRangeChanged();
    }


    public void setProgressMaxDiff(float progressMaxDiff) {
        // Changing the maximum resets the span to run from 0 to the new maximum.
        this.progressMaxDiff = progressMaxDiff;
        leftThumbProgress = 0;
        rightThumbProgress = leftThumbProgress + progressMaxDiff;
        notifyRangeChanged();
    }

    public void setProgress(@FloatRange(from = 0.0, to = 1.0) float anotherProgress, @FloatRange(from = 0.0, to = 1.0) float leftProgress) {
        // The smaller value becomes the left fraction; equal values give an empty span. The width
        // limits are not applied here.
        if (anotherProgress > leftProgress) {
            leftThumbProgress = leftProgress;
            rightThumbProgress = anotherProgress;
        } else {
            leftThumbProgress = anotherProgress;
            rightThumbProgress = leftProgress;
        }
        notifyRangeChanged();
    }


    public void setFixProgress(boolean fixProgress) {
        // When true, every drag shifts the whole span instead of moving a single handle.
        isFixProgress = fixProgress;
    }

    /**
     * RangeSeekBar的触摸状态
     * 1、NONE没有触发滑动事件，
     * 2、MOVE拖动事件
     */
    public enum DraggingStatus {
        NONE, MOVE
    }

    /**
     * 选中的滑块
     * 1、NONE 没有选中任何滑块，如初始状态
     * 2、LEFT 选中左滑块
     * 3、RIGHT选中右滑块
     * 4、CENTER 选中中间滑块
     */
    public enum DraggingThumb {
        NONE, LEFT, RIGHT, CENTER
    }

    /**
     * Receives range updates during a drag and the final status when the finger lifts.
     */
    public interface RangeChangeListener {

        /**
         * 当滑块滑动时的回调
         *
         * @param leftProgress  滑动的左滑块的位置百分比
         * @param rightProgress 滑动的右滑块的位置百分比
         * @param index         0拖拽left, 1拖拽right, 2拖拽中间
         */
        void onRangeChanged(float leftProgress, float rightProgress, int index);

        /**
         * 当滑块滑动结束后回调
         */
        void onStatusChanged(DraggingStatus status);
    }


}
