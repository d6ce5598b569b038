/*
 * An image view that shows a picture through a matrix, pans and zooms it with two fingers, and
 * passes single-finger touches, mapped into image coordinates, to the edit layer of the current
 * mode. Only mask mode has such a layer. On each frame the layers are drawn into an off-screen
 * bitmap the size of the view, using the image matrix, and that bitmap is drawn over the picture.
 * While a finger is down, a magnifier in a top corner repeats the area under it. Undo and redo go
 * to the current layer. A counter of finished strokes lets restoreLastState undo all of them, and
 * the listener hears of each change. initView builds the paints and the mask layer before anything
 * else runs, and onSizeChanged builds the cache bitmap.
 */
package com.dralavo.davinci.editor.segment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.dralavo.davinci.widget.FitSizeImageView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the EditorHost for its layers, which read the context, the drawable's intrinsic size
 * and the live image matrix through the overrides below.
 */
public class GestureImageView extends FitSizeImageView implements EditorHost {
    private static final String TAG = "GestureImageView";
    /**
     * Zoom limits apply to the absolute x scale of the image matrix; setMinScale and
     * setMinZoomHeightPixel can only narrow this 0.1–10 range.
     */
    private static final float DEFAULT_MAX_SCALE = 10.0f;
    private static final float DEFAULT_MIN_SCALE = 0.1f;
    /**
     * Only OPERATE_MODE_MASK maps to a layer in getCurrBaseOperate; every other mode leaves
     * touches, undo and redo without a target.
     */
    public static final int OPERATE_MODE_NONE = 0;
    public static final int OPERATE_MODE_ANIMATE = 1;
    public static final int OPERATE_MODE_MASK = 2;
    public static final int OPERATE_MODE_SELECT = 3;
    public static final int OPERATE_MODE_ANCHOR = 4;
    public static final int OPERATE_MODE_OVERLAY = 5;

    /**
     * Working matrix for pinch zoom, rebuilt from mSavedMatrix on every move so the scale is
     * measured from where the fingers first landed.
     */
    public Matrix mMatrix = new Matrix();
    public Matrix mSavedMatrix = new Matrix();
    /**
     * 多指按下时的起始中心点
     */
    public PointF mStartPoint = new PointF();
    /**
     * 多点触控时的中心点
     */
    public PointF mCenterPoint = new PointF();
    /**
     * 多指按下时的距离
     */
    public float mStartDistance = 1f;
    /**
     * Starts in mask mode, so the mask layer receives strokes without any setOperateMode call.
     */
    private int mCurrOpMode = OPERATE_MODE_MASK;
    private float mMaxScale = DEFAULT_MAX_SCALE;
    private float mMinScale = DEFAULT_MIN_SCALE;
    /**
     * 编辑图层列表,底->顶
     */
    public List<EditOperate> mOperateList;
    /**
     * 屏幕当前触摸的点
     */
    private PointF mTouchDown;
    /**
     * 缓存画布上的内容
     */
    private Canvas mCacheCanvas;
    /**
     * View-sized surface for all layers; it is created or replaced in onSizeChanged and is null
     * until then, which is why onDraw checks mCacheCanvas.
     */
    private Bitmap mCacheBitmap;
    /**
     * 默认画笔
     */
    public Paint mPaint;
    /**
     * 遮罩编辑图层
     */
    public EditOperate mMaskOp;
    /**
     * Optional; notifyCanUndoRedoStateChanged does nothing while it is null.
     */
    private UndoRedoListener mICallback;


    //----------------------------Zoom ImageView----------------------------------

    public static final int SHAPE_CUBE = 0; //正方形

    public static final int SHAPE_CIRCLE = 1; //圆形
    /**
     * Shape of both the magnifier clip and its border; any value other than SHAPE_CUBE is drawn as
     * a circle.
     */
    private int mZoomViewShapeType = SHAPE_CIRCLE;

    /**
     * Magnifier side length in pixels; initView replaces this default with 120dp, and rectDst and
     * rectSrc are sized from it.
     */
    private int mZoomViewSize = 100;
    private int mZoomViewBgColor = Color.WHITE;
    private float dp;

    public Paint mZoomViewPaint;
    private int mViewWidth;
    private int mViewHeight;
    /**
     * When true, every size change refits the image and discards any pinch zoom.
     */
    private boolean mAdjustWhenViewSizeChanged = true;

    /**
     * Strokes finished since the last save or restore; undo decrements it, redo increments it, and
     * restoreLastState undoes until it reaches zero.
     */
    private int canUndoNum = 0;

    //缓存对象,仅在onDraw()中使用，避免重复创建对象,注意线程安全性
    public Path tmpPath = new Path();
    private float[] matrixValues = new float[9];
    private float[] tmpTouchPoint = new float[2];
    private Matrix tmpRevertMatrix = new Matrix();
    public Matrix tmpBmpDrawMatrix = new Matrix();

    /**
     * rectDst is where the magnifier sits in view coordinates; rectSrc is the same-size square
     * centred on the finger, used to pick the matching part of the cache bitmap.
     */
    private Rect rectDst;
    private Rect rectSrc;


    public GestureImageView(Context context) {
        super(context);
        initView(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * 检测当前操作模式下是否可以进行重做
     */
    public boolean canRedo() {
        return checkCanRedo();
    }

    /**
     * 检测当前操作模式下是否可以进行撤销
     */
    public boolean canUndo() {
        return checkCanUndo();
    }

    /**
     * Outside mask mode there is no current layer, so nothing is reset, but the listener is still
     * notified.
     */
    public void clearMaskBitmap() {
        EditOperate currOp = getCurrBaseOperate();
        if (currOp instanceof MaskDrawLayer) {
            ((MaskDrawLayer) currOp).reset();
        }
        notifyCanUndoRedoStateChanged();
    }

    /**
     * 计算多点触控时，两个触摸点的距离,默认为两点
     *
     * @param event 事件
     */
    public final float getPointerSpacing(MotionEvent event) {
        // Reads pointers 0 and 1, so the event must carry at least two; e.g. (0,0) and (3,4) give
        // 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 删除当前编辑内容
     */
    public void deleteSelected() {
        removeSelected();
    }

    /**
     * 检测当前操作模式下是否可以进行重做
     *
     * @return
     */
    public final boolean checkCanRedo() {
        EditOperate currOp = getCurrBaseOperate();
        if (currOp != null) {
            return currOp.canRedo();
        }
        return false;
    }

    /**
     * 检测当前操作模式下是否可以进行撤销
     *
     * @return
     */
    public final boolean checkCanUndo() {
        EditOperate currOp = getCurrBaseOperate();
        if (currOp != null) {
            return currOp.canUndo();
        }
        return false;
    }

    /**
     * Maps the mode to its layer; the undo, redo, touch, selection and clear methods all go
     * through this switch, so a new layer type needs a case here.
     */
    @Nullable
    private EditOperate getCurrBaseOperate() {
        switch (mCurrOpMode) {
            case OPERATE_MODE_MASK:
                return mMaskOp;
            default:
                return null;
        }
    }

    /**
     * 删除当前选中的编辑图层
     */
    public final void removeSelected() {
        // Releases the whole current layer; in modes without a layer it does nothing.
        EditOperate currOp = getCurrBaseOperate();
        if (currOp != null) {
            currOp.release();
        }
    }

    //------------------------------------EditorHost------------------------------------
    @Override
    public Context getHostContext() {
        return getContext();
    }

    /**
     * Assumes a drawable is set.
     */
    @Override
    public int getOriginalWidth() {
        return getDrawable().getIntrinsicWidth();
    }

    @Override
    public int getOriginalHeight() {
        return getDrawable().getIntrinsicHeight();
    }

    /**
     * Layers get the live image matrix, which pinch zoom and fitImageToView replace through
     * setImageMatrix.
     */
    @Override
    public Matrix getCurrentMatrix() {
        return getImageMatrix();
    }
    //------------------------------------------------------------------------


    /**
     * 是否被选中
     *
     * @return
     */
    public boolean getSelectedState() {
        return getSelectedFlags() != 0;
    }

    /**
     * 获取当前操作模式下的选中标记
     *
     * @return
     */
    public final int getSelectedFlags() {
        EditOperate currOp = getCurrBaseOperate();
        if (currOp != null) {
            return currOp.getSelectedFlags();
        }
        return 0;
    }

    /**
     * Reads the mask layer's pending-redraw flag; relies on mMaskOp still being the MaskDrawLayer
     * built in initView.
     */
    public boolean hasChanged() {
        return ((MaskDrawLayer) mMaskOp).isRedrawPending();
    }

    /**
     * 绘制所有操作，mCacheCanvas的绘制接口
     *
     * @param canvas
     */
    public final void drawOperates(Canvas canvas) {
        // 始终绘制遮罩内容，当处于操作模式时，在遮罩内容上绘制其他内容即可
        mMaskOp.onDraw(canvas);
        // The mask was drawn first, so it sits beneath the other layers whatever its list
        // position; it is skipped here so it is not drawn twice.
        Iterator<EditOperate> iter = mOperateList.iterator();
        while (iter.hasNext()) {
            EditOperate operate = iter.next();
            if (operate != mMaskOp) {
                operate.onDraw(canvas);
            }
        }
    }

    /**
     * 初始化遮罩图层
     *
     * @param preBitmap 恢复的遮罩图片，可为null
     */
    public void initMask(Bitmap preBitmap) {
        EditOperate currOp = getCurrBaseOperate();
        if (currOp instanceof MaskDrawLayer) {
            ((MaskDrawLayer) currOp).setBitmap(preBitmap);
        }
    }

    //更新图层的选中状态
    public final void refreshSelection() {
        // Clears the foreground flag on every layer first, so at most the current mode's layer
        // ends up in front; outside mask mode none is.
        Iterator<EditOperate> iter = mOperateList.iterator();
        EditOperate sEditOperate;
        while (iter.hasNext()) {
            sEditOperate = iter.next();
            sEditOperate.setForeground(false);
        }
        EditOperate currOp = getCurrBaseOperate();
        if (currOp != null) {
            currOp.setForeground(true);
        }
    }

    /**
     * 调整所有操作图层到尺寸
     *
     * @param w    新宽度
     * @param h    新高度
     * @param oldw 旧宽高
     * @param oldh 旧高
     */
    public final void adjustOperates(int w, int h, int oldw, int oldh) {
        // Gives each layer both the old and the new view size.
        Iterator<EditOperate> iter = mOperateList.iterator();
        while (iter.hasNext()) {
            iter.next().adjustBounds(w, h, oldw, oldh);
        }
    }

    /**
     * 执行重做
     */
    public final void redoOperate() {
        EditOperate currOp = getCurrBaseOperate();
        if (currOp != null) {
            currOp.redo();
        }
    }

    /**
     * 调度触摸事件
     *
     * @param event
     */
    public final void dispatchTouch(MotionEvent event) {
        // Converts the touch from view to image coordinates by inverting the image matrix, so
        // strokes stay on the picture at any zoom; e.g. scale 2 with offset 100 maps x=300 to 100.
        tmpPoint[0] = event.getX();
        tmpPoint[1] = event.getY();
        //矩阵映射
        getCurrentMatrix().invert(tmpMatrix);
        tmpMatrix.mapPoints(tmpPoint);
        //点击操作
        EditOperate currOp = getCurrBaseOperate();
        if (currOp != null) {
            currOp.onTouchEvent(event, tmpPoint[0], tmpPoint[1]);
        }
        // Only the view-space position is kept for the magnifier; (0,0) is the no-finger marker
        // that onDraw tests.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mTouchDown.set(event.getX(), event.getY());
                break;
            // The CANCEL that onTouchEvent injects when a second finger lands also arrives here,
            // hiding the magnifier during a pinch.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchDown.set(0, 0);
            default:
                break;
        }
    }

    /**
     * 执行撤销
     */
    public final void undoOperate() {
        EditOperate currOp = getCurrBaseOperate();
        if (currOp != null) {
            currOp.undo();
        }
    }

    /**
     * 通知回调检测操作
     */
    public void notifyCanUndoRedoStateChanged() {
        if (mICallback != null) {
            mICallback.onUndoRedoStateChanged(canUndo(), canRedo());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画到缓存的层上
        if (mCacheCanvas != null) {
            // Cleared every frame because all layers are drawn again on each pass and would
            // otherwise pile onto the previous frame; the image matrix set next puts
            // image-coordinate drawing over the picture.
            mCacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mCacheCanvas.setMatrix(getCurrentMatrix());
            //绘制所有操作内容
            drawOperates(mCacheCanvas);
            //绘制缓存画布内容到主层
            canvas.drawBitmap(mCacheBitmap, 0, 0, mPaint);
        }
        // Drawn only while mTouchDown differs from the (0,0) marker.
        if (!mTouchDown.equals(0, 0)) {
            drawZoomMagnifier(canvas);
        }
    }

    public Bitmap onDrawMaskBitmap() {
        return ((MaskDrawLayer) mMaskOp).createMaskBitmap();
    }

    public void onDestroy() {
        for (EditOperate op : mOperateList) {
            op.destroy();
        }
    }

    /**
     * 绘制放大镜内容
     */
    public final void drawMagnifierContent(Canvas canvas) {
        if (getDrawable() == null) { //图片没有加载完成
            return;
        }

        // The finger position is mapped back into image coordinates to find which image point to
        // centre.
        tmpTouchPoint[0] = mTouchDown.x;
        tmpTouchPoint[1] = mTouchDown.y;

        getImageMatrix().getValues(matrixValues);
        getImageMatrix().invert(tmpRevertMatrix);
        tmpRevertMatrix.mapPoints(tmpTouchPoint);

        int saveCount = canvas.getSaveCount();
        canvas.save();//必须要有save restore, 否则下面的 canvas.scale, 和 canvas.transale之后, 都将保留这些状态,影响绘图的位置
        if (mZoomViewShapeType == SHAPE_CUBE) {
            canvas.clipRect(rectDst);
        } else {
            tmpPath.reset();
            tmpPath.addCircle(rectDst.centerX(), rectDst.centerY(), rectDst.width() / 2, Path.Direction.CCW);
            canvas.clipPath(tmpPath);
        }
        // Uses only the x and y scale entries (indices 0 and 4), so the content appears at the
        // view's current zoom; rotation or skew in the matrix plays no part.
        canvas.scale(matrixValues[0], matrixValues[4]);
        // An image point p ends up at s*(p+t), so centring it needs t = -p + left/s + width/(2s);
        // e.g. s=2, p=100, left 0, width 240 gives t=-40 and 2*(100-40)=120, the centre.
        canvas.translate(-tmpTouchPoint[0] + rectDst.left / matrixValues[0] + rectDst.width() / 2 / matrixValues[0],
                -tmpTouchPoint[1] + rectDst.top / matrixValues[4] + rectDst.height() / 2 / matrixValues[4]);
        // Filling the background first makes transparent image areas show mZoomViewBgColor rather
        // than the content beneath the magnifier.
        canvas.drawColor(mZoomViewBgColor);
        getDrawable().draw(canvas);
        canvas.restoreToCount(saveCount);//这样restore表示, canvas只撤销了此处对canvas做的改变
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Resets the stroke counter, so a later restoreLastState only undoes strokes made after this
     * save.
     */
    public void onSaveInstanceStateSerializable(Bundle outState) {
        canUndoNum = 0;
        for (EditOperate op : mOperateList) {
            op.saveState(outState);
        }
    }

    /**
     * The restored layers start a fresh stroke count, so restoreLastState cannot roll back strokes
     * made before the restore.
     */
    public void onRestoreInstanceStateSerializable(Bundle savedInstanceState) {
        canUndoNum = 0;
        for (EditOperate op : mOperateList) {
            op.restoreState(savedInstanceState);
        }
        // 恢复数据后需要重新检查用户操作
        notifyCanUndoRedoStateChanged();
    }

    /**
     * 设置遮罩绘制模式，true: 擦除  false: 恢复
     *
     * @param eraseMode 是否擦除
     */
    public void setMaskMode(boolean eraseMode) {
        // Applies to the mask layer whatever the current mode is.
        mMaskOp.setEraseMode(eraseMode);
    }

    /**
     * 设置编辑画笔颜色
     */
    public void setMaskPaintColor(@ColorInt int color) {
        mMaskOp.setPaintColor(color);
    }

    /**
     * 设置编辑画笔宽度
     *
     * @param width 宽度值
     */
    public void setMaskPaintWidth(int width) {
        mMaskOp.setPaintWidth(width);
    }

    public void setICallback(UndoRedoListener callback) {
        mICallback = callback;
    }

    /**
     * 设置图片缩放的最小比例
     */
    public void setMinScale(float minScale) {
        // Clamped so the limit never drops below 0.1; e.g. 0.05 becomes 0.1.
        mMinScale = Math.max(DEFAULT_MIN_SCALE, minScale);
    }

    /**
     * 设置图片缩放的最大比例
     *
     * @param maxScale 最大比例
     */
    public void setMinZoomHeightPixel(float maxScale) {
        // Sets the upper zoom limit, capped at 10; e.g. 20 becomes 10 and 4 stays 4.
        mMaxScale = Math.min(DEFAULT_MAX_SCALE, maxScale);
    }

    /**
     * 设置操作模式
     *
     * @param newMode
     */
    public void setOperateMode(@OperateMode int newMode) {
        changeOperateMode(mCurrOpMode, newMode);
    }

    public void setZoomViewBgColor(int zoomViewBgColor) {
        mZoomViewBgColor = zoomViewBgColor;
    }

    /**
     * The border paint is also the paint used to draw the cache bitmap inside the magnifier.
     */
    public void setZoomViewBorder(int color, int strokeWidth) {
        mZoomViewPaint.setColor(color);
        mZoomViewPaint.setStrokeWidth(strokeWidth);
    }

    public void setZoomViewShape(int zoomViewShape) {
        mZoomViewShapeType = zoomViewShape;
    }

    /**
     * 设置放大镜大小
     *
     * @param zoomViewSize 大小
     */
    public void setZoomViewSize(int zoomViewSize) {
        mZoomViewSize = zoomViewSize;
        // The rects are recreated at the origin; drawZoomMagnifier moves them into place on every
        // frame.
        rectDst = new Rect(0, 0, mZoomViewSize, mZoomViewSize);
        rectSrc = new Rect(0, 0, mZoomViewSize, mZoomViewSize);
    }

    /**
     * 绘制放大镜
     *
     * @param canvas 画布
     */
    public final void drawZoomMagnifier(Canvas canvas) {
        // Created lazily when setZoomViewSize was never called, and sized from the 120dp default.
        if (rectDst == null || rectSrc == null) {
            rectDst = new Rect(0, 0, mZoomViewSize, mZoomViewSize);
            rectSrc = new Rect(0, 0, mZoomViewSize, mZoomViewSize);
        }
        // The magnifier sits top-left unless the finger is inside that corner plus a 20dp margin,
        // where it would cover the finger. E.g. at 240px size and density 2, a touch at (100,200)
        // moves it top-right, while (100,300) keeps it top-left.
        if (mTouchDown.x < rectDst.width() + dp * 20 && mTouchDown.y < rectDst.height() + dp * 20) {
            rectDst.offsetTo(getWidth() - rectDst.width(), 0);
        } else {
            rectDst.offsetTo(0, 0);
        }
        // Source square centred on the finger in view coordinates, which match the view-sized
        // cache bitmap.
        rectSrc.offsetTo((int) mTouchDown.x - rectDst.width() / 2, (int) mTouchDown.y - rectDst.height() / 2);

        // Order matters: the image first, the layers on top, and the border last so it frames
        // both.
        drawMagnifierContent(canvas);
        drawZoomBitmap(canvas);

        if (mZoomViewShapeType == SHAPE_CUBE) {
            canvas.drawRect(rectDst, mZoomViewPaint);
        } else {
            canvas.drawCircle(rectDst.centerX(), rectDst.centerY(), rectDst.width() / 2, mZoomViewPaint);
        }
    }

    /**
     * 绘制放大镜图片
     *
     * @param canvas 画布
     */
    public final void drawZoomBitmap(Canvas canvas) {
        // Equal-size rects give a pure translation at scale 1, moving the area under the finger
        // into the magnifier at the same zoom as drawMagnifierContent, so the two line up.
        tmpBmpDrawMatrix.setRectToRect(new RectF(rectSrc), new RectF(rectDst), Matrix.ScaleToFit.START);
        if (mZoomViewShapeType == SHAPE_CUBE) {
            // save and restoreToCount keep the clip to this draw only; the circular branch does
            // the same with a path.
            int saveCount = canvas.getSaveCount();
            canvas.save();
            canvas.clipRect(rectDst);
            canvas.drawBitmap(mCacheBitmap, tmpBmpDrawMatrix, mZoomViewPaint);
            canvas.restoreToCount(saveCount);
        } else {
            int saveCount = canvas.getSaveCount();
            canvas.save();
            tmpPath.reset();
            tmpPath.addCircle(rectDst.centerX(), rectDst.centerY(), rectDst.width() / 2, Path.Direction.CCW);
            canvas.clipPath(tmpPath);
            canvas.drawBitmap(mCacheBitmap, tmpBmpDrawMatrix, mZoomViewPaint);
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * adjust img, resize it with center mode, then add it to view
     */
    public final void fitImageToView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        int imgWidth = drawable.getIntrinsicWidth();
        int imgHeight = drawable.getIntrinsicHeight();

        // Taking the smaller scale fits the whole image inside the view; e.g. view 1080x1920 and
        // image 2000x1000 give 0.54 and 1.92, so 0.54.
        float scaleW = mViewWidth / (float) imgWidth;
        float scaleH = mViewHeight / (float) imgHeight;
        float resizeScale = Math.min(scaleW, scaleH);
        float offsetW = 0, offsetH = 0;
        // Only the axis with spare room is offset; in the example above offsetH = 960 - 270 = 690
        // and offsetW stays 0, and when both scales are equal both stay 0.
        if (scaleW != resizeScale) {
            offsetW = mViewWidth / 2 - (resizeScale * imgWidth) / 2;
        }
        if (scaleH != resizeScale) {
            offsetH = mViewHeight / 2 - (resizeScale * imgHeight) / 2;
        }

        //设置放大倍数和居中
        Matrix matrix = new Matrix();
        matrix.setScale(resizeScale, resizeScale);
        matrix.postTranslate(offsetW, offsetH);
        // Replaces any pinch zoom, which is why reset goes through this method.
        setImageMatrix(matrix);

        invalidate();
    }

    public void redo() {
        canUndoNum++;
        redoOperate();
        notifyCanUndoRedoStateChanged();
    }

    /**
     * 图像矩阵恢复到初始状态
     */
    public void reset() {
        fitImageToView();
    }

    public void restoreLastState() {
        // Ends because each undo decrements canUndoNum, even when the layer has nothing left to
        // undo.
        while (canUndoNum > 0) {
            undo();
        }
    }

    public final void initView(Context context, AttributeSet attrs) {
        // The MATRIX scale type is needed for the setImageMatrix calls in this class to take
        // effect.
        setScaleType(ImageView.ScaleType.MATRIX);
        setClickable(true);

        dp = context.getResources().getDisplayMetrics().density;
        // E.g. 120dp is 360px at density 3.
        mZoomViewSize = (int) (120 * dp);
        //初始化画笔
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mZoomViewPaint = new Paint();
        mZoomViewPaint.setAntiAlias(true);
        mZoomViewPaint.setStyle(Paint.Style.STROKE);
        mZoomViewPaint.setColor(Color.WHITE);
        mZoomViewPaint.setStrokeWidth(1 * dp);

        //初始化操作触摸点
        mTouchDown = new PointF(0, 0);

        /**
         * 缓存图片集合,默认及增加一层遮罩图层
         */
        mOperateList = new ArrayList<>(2);
        // The mask layer is built with this view as its EditorHost and is the only layer added
        // here.
        mMaskOp = new MaskDrawLayer(this);
        mOperateList.add(mMaskOp);
    }

    public void setAdjustWhenViewSizeChanged(boolean adjustWhenViewSizeChanged) {
        mAdjustWhenViewSizeChanged = adjustWhenViewSizeChanged;
    }

    public void setHasChanged(boolean hasChanged) {
        ((MaskDrawLayer) mMaskOp).setRedrawPending(hasChanged);
    }

    /**
     * 变更操作模式
     *
     * @param oldMode 旧模式
     * @param newMode 新模式
     */
    public final void changeOperateMode(int oldMode, int newMode) {
        mCurrOpMode = newMode;
        // The foreground layer is marked again before redrawing, so the new mode's layer is the
        // one in front.
        refreshSelection();
        invalidate();
    }

    /**
     * 计算多触点的中心点
     *
     * @param event event
     */
    public final void computeMidPoint(PointF pointF, MotionEvent event) {
        // Midpoint of pointers 0 and 1; e.g. (100,200) and (300,400) give (200,300).
        pointF.set((event.getX(0) + event.getX(1)) / 2,
                (event.getY(0) + event.getY(1)) / 2);
    }

    public void undo() {
        canUndoNum--;
        undoOperate();
        notifyCanUndoRedoStateChanged();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored before fitImageToView, which reads them.
        mViewWidth = w;
        mViewHeight = h;

        if (mAdjustWhenViewSizeChanged) {
            fitImageToView();
        }

        // Reallocated only when the size differs; ARGB_4444 uses half the memory of ARGB_8888 at
        // lower colour depth.
        if (mCacheBitmap == null || mCacheBitmap.getWidth() != w || mCacheBitmap.getHeight() != h) {
            mCacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
            // 不设置像素密度，绘制时不做密度缩放
            mCacheBitmap.setDensity(Bitmap.DENSITY_NONE);
            mCacheCanvas = new Canvas(mCacheBitmap);
        }

        // On the first layout the old size passed through is 0.
        adjustOperates(w, h, oldw, oldh);
    }

    private float tmpX, tmpY, tmpScale, tmpDistance;
    private PointF tmpCenterPoint = new PointF();
    private float[] tmpPoint = new float[2];
    private Matrix tmpMatrix = new Matrix();
    /**
     * Set once a second finger lands in the current gesture and kept until the next ACTION_DOWN,
     * so that whole gesture is not counted as a stroke.
     */
    private boolean mGestureZoomed;

    private float[] tmpMatrixValues = new float[9];

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an image there is nothing to map touches onto, so the events are left unhandled.
        if (getDrawable() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mGestureZoomed = false;
                dispatchTouch(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // 当有非主要的手指按下的时候
                // 记录多个触点间距离
                mMatrix.set(getImageMatrix());
                // 记录当前矩阵
                mSavedMatrix.set(mMatrix);
                // 计算中心点
                computeMidPoint(mCenterPoint, event);
                // 计算两点的距离
                mStartDistance = getPointerSpacing(event);
                // 记录初始触点
                mStartPoint.x = mCenterPoint.x;
                mStartPoint.y = mCenterPoint.y;
                mGestureZoomed = true;
                // The layer is handed this event as a CANCEL, and mTouchDown is cleared so the
                // magnifier hides while zooming.
                event.setAction(MotionEvent.ACTION_CANCEL);
                dispatchTouch(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 当有非主要的手指抬起的时候
                event.setAction(MotionEvent.ACTION_CANCEL);
                // Lifting one of several fingers is passed on as a CANCEL as well.
                dispatchTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // 多指触摸
                if (event.getPointerCount() > 1) {
                    // 计算中心点
                    computeMidPoint(tmpCenterPoint, event);
                    // Restarting from the snapshot on each move keeps the scale relative to the
                    // gesture start instead of compounding frame by frame.
                    mMatrix.set(mSavedMatrix);

                    // 与上次数据对比缩放比例
                    mMatrix.getValues(tmpMatrixValues);
                    tmpDistance = getPointerSpacing(event);
                    // 拿当前的间距除以手指落下时的间距得到缩放的比例
                    tmpScale = tmpDistance / mStartDistance;
                    //缩放范围限制在mMinScale到mMaxScale之间，超出范围取对应的值
                    if (mMinScale <= (tmpScale * tmpMatrixValues[0]) && tmpScale * tmpMatrixValues[0] <= mMaxScale) {
                        // Scaling pivots on the midpoint where the fingers first landed, not on
                        // the current one.
                        mMatrix.postScale(tmpScale, tmpScale, mCenterPoint.x, mCenterPoint.y);
                    } else if (mMinScale > tmpScale * tmpMatrixValues[0]) {
                        mMatrix.postScale(mMinScale / tmpMatrixValues[0], mMinScale / tmpMatrixValues[0], mCenterPoint.x, mCenterPoint.y);
                    } else if (mMaxScale < tmpScale * tmpMatrixValues[0]) {
                        // E.g. a start scale of 2 with the fingers spread 6x would give 12; with a
                        // max of 10 this scales by 10/2=5, so the result is exactly 10.
                        mMatrix.postScale(mMaxScale / tmpMatrixValues[0], mMaxScale / tmpMatrixValues[0], mCenterPoint.x, mCenterPoint.y);
                    }

                    // The pan is how far the midpoint has moved since the second finger landed,
                    // applied after the scale.
                    tmpX = tmpCenterPoint.x - mStartPoint.x;
                    tmpY = tmpCenterPoint.y - mStartPoint.y;
                    mMatrix.postTranslate(tmpX, tmpY);

                    setImageMatrix(mMatrix);

                } else {
                    //只有一个触点触摸则按编辑模式
                    dispatchTouch(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Calling performClick keeps accessibility click handling in step with the touch
                // handling.
                performClick();
                dispatchTouch(event);
                // Every finished touch without a two-finger zoom counts as one undoable step (a tap
                // draws a dot). restoreLastState later undoes that many steps.
                if (!mGestureZoomed) {
                    canUndoNum++;
                }
                notifyCanUndoRedoStateChanged();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Source-only lint constraints that list the allowed shape and mode values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SHAPE_CUBE, SHAPE_CIRCLE})
    public @interface ShapeType {

    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({OPERATE_MODE_NONE, OPERATE_MODE_ANIMATE, OPERATE_MODE_MASK, OPERATE_MODE_SELECT, OPERATE_MODE_ANCHOR, OPERATE_MODE_OVERLAY})
    public @interface OperateMode {

    }
}
