/*
 * Draws a freehand mask over an image being segmented. Touch events build strokes, finished
 * strokes form an undo stack, and each draw puts an optional base mask bitmap and every stroke
 * onto the view canvas. A touch runs through startStroke and moveStroke, then ends in finishStroke
 * or cancelStroke. These grow the reused currentPath and then copy it into paths, while undo and
 * redo move strokes between paths and redoPaths. drawMasks renders for the view with a live
 * cursor, and createMaskBitmap renders the same strokes in black onto an offscreen bitmap for
 * export. saveState and restoreState carry the strokes across, and restoring must rebuild each
 * stroke's path.
 */
package com.dralavo.davinci.editor.segment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Bundle;
import android.view.MotionEvent;

import com.dralavo.davinci.entity.MaskBean;
import com.dralavo.davinci.util.AnalyticsHolder;
import com.dralavo.davinci.util.LogUtil;

import java.util.ArrayList;

public class MaskDrawLayer extends EditOperate {

    public float density;
    public float strokeWidth;
    public float cursorStrokeWidth;

    /**
     * Sentinel meaning there is no active touch; touchPoint is set to it after a stroke ends or is
     * cancelled.
     */
    public static final PointF INVALID_POINT = new PointF(-999, -999);
    public PointF touchPoint;

    /**
     * Static, so setPaintColor changes the colour for every instance. overlayColor holds the same
     * colour at half alpha and is used when foreground is false.
     */
    public static int foregroundColor = 0x88AA0000;
    public static int overlayColor = 0x44AA0000;
    /**
     * SRC replaces the pixels under a drawing stroke, so overlapping strokes do not stack alpha.
     * DST_OUT clears the destination wherever an erase stroke lands, whatever its colour.
     */
    public final Xfermode srcXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
    public final Xfermode dstOutXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    public Paint paint;

    /**
     * Committed strokes in drawing order, used as the undo stack. redoPaths holds undone strokes,
     * with the last one undone at the end.
     */
    public final ArrayList<MaskBean> paths = new ArrayList<>();
    public final ArrayList<MaskBean> redoPaths = new ArrayList<>();

    public boolean isDrawing = false;
    public boolean eraseMode = false;//擦除模式
    public boolean foreground = true;//当前绘制的点击是否为前景

    public Bitmap maskBitmap;
    /**
     * Set true when a stroke moves or finishes. This class never clears it, so readers reset it
     * through setRedrawPending.
     */
    public boolean redrawPending = false;
    public Paint bitmapPaint;
    public final Rect srcRect = new Rect();

    //避免每次绘制的时候都去构造对象
    public final RectF clipRect = new RectF();

    //避免每次绘制的时候都去构造对象
    public final Rect dstClipRect = new Rect();

    /**
     * Reused for the stroke in progress and reset after each one, which is why finishStroke stores
     * a copy rather than this object.
     */
    public MaskBean currentPath = new MaskBean();

    /**
     * Stroke sizes scale with display density, so at density 3 the default brush is 90 px and the
     * cursor outline is 2.1 px.
     */
    public MaskDrawLayer(EditorHost host) {
        super(host);
        this.density = host.getHostContext().getResources().getDisplayMetrics().density;
        this.strokeWidth = 30f * density;
        this.cursorStrokeWidth = 0.7f * density;
        touchPoint = new PointF();
        touchPoint.set(INVALID_POINT);

        this.paint = new Paint();
        paint.setColor(foregroundColor);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setPathEffect(new CornerPathEffect(5f));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    }

    @Override
    public void onTouchEvent(MotionEvent event, float x, float y) {
        // getAction() is compared unmasked, so only these four actions are handled; any other
        // value, such as a second pointer going down, is ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                moveStroke(x, y);
                break;
            case MotionEvent.ACTION_UP:
                finishStroke(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelStroke(x, y);
                break;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With no strokes, no stroke in progress and no usable base bitmap, the canvas is only
        // cleared. Otherwise everything is drawn without clearing first, in either the foreground
        // colour or the half-alpha overlay colour.
        if (paths.size() <= 0 && !isDrawing && (maskBitmap == null || maskBitmap.isRecycled())) {
            clearCanvas(canvas);
        } else {
            drawMasks(canvas, false, foreground ? foregroundColor : overlayColor,
                    Color.BLACK);
        }
    }

    @Override
    public void restoreState(Bundle bundle) {
        // The path in MaskBean is transient, so each restored bean must rebuild it from its
        // actions before it can be drawn.
        ArrayList<MaskBean> undo = (ArrayList<MaskBean>) bundle.getSerializable("PATH_LIST");
        if (undo != null) {
            this.paths.clear();
            this.paths.addAll(undo);
            for (MaskBean maskBean : paths) {
                maskBean.rebuildPath();
            }
            invalidateView();
        }

        ArrayList<MaskBean> redo = (ArrayList<MaskBean>) bundle.getSerializable("REDO_LIST");
        if (redo != null) {
            this.redoPaths.clear();
            this.redoPaths.addAll(redo);
            for (MaskBean maskBean : redoPaths) {
                maskBean.rebuildPath();
            }
            invalidateView();
        }

        // Falls back to the current width when the key is absent.
        float strokeWidth = bundle.getFloat("CURRENT_PAINT_WIDTH", this.strokeWidth);
        if (this.strokeWidth != strokeWidth) {
            // The saved value is already scaled, so it is restored as is.
            this.strokeWidth = strokeWidth;
        }

        // Compared with the static colour, so restoring into one instance also changes the colour
        // that all instances draw with.
        int color = bundle.getInt("CURRENT_PAINT_COLOR", foregroundColor);
        if (foregroundColor != color) {
            setPaintColor(color);
        }

        boolean eraseMode = bundle.getBoolean("IS_ERASE_MODE", this.eraseMode);
        if (this.eraseMode != eraseMode) {
            setEraseMode(eraseMode);
        }

        boolean foreground = bundle.getBoolean("IS_FOREGROUND", this.foreground);
        if (this.foreground != foreground) {
            setForeground(foreground);
        }
    }

    @Override
    public void saveState(Bundle bundle) {
        // The lists are copied so that later strokes do not change what was put in the bundle.
        bundle.putSerializable("PATH_LIST", new ArrayList<MaskBean>(paths));
        bundle.putSerializable("REDO_LIST", new ArrayList<MaskBean>(redoPaths));
        bundle.putSerializable("CURRENT_PAINT_WIDTH", strokeWidth);
        bundle.putSerializable("CURRENT_PAINT_COLOR", foregroundColor);
        bundle.putSerializable("IS_ERASE_MODE", eraseMode);
        bundle.putSerializable("IS_FOREGROUND", foreground);
    }

    @Override
    public void release() {

    }

    /**
     * 是否能进行重做操作
     */
    @Override
    public boolean canRedo() {
        return redoPaths.size() > 0;
    }

    /**
     * 是否能进行撤销操作
     */
    @Override
    public boolean canUndo() {
        return paths.size() > 0;
    }

    /**
     * 初始化设置颜色相关
     */
    @Override
    public void setPaintColor(int color) {
        MaskDrawLayer.foregroundColor = color;
        // Only alpha is halved: 0x88AA0000 has alpha 136, which gives 68 (0x44) and so 0x44AA0000.
        MaskDrawLayer.overlayColor = Color.argb(Color.alpha(color) / 2, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * 初始设置 setPaintWidth
     */
    @Override
    public void setPaintWidth(int paintWidth) {
        // Converts a width setting to pixels: 50 at density 2 gives 50 × 0.6 × 2 = 60 px.
        this.strokeWidth = paintWidth * 0.6f * density;
    }

    /**
     * 撤销
     */
    @Override
    public void undo() {
        if (paths.size() > 0) {
            // Moves the newest stroke to the end of redoPaths, so redo brings strokes back in the
            // reverse order of undoing.
            redoPaths.add(paths.remove(paths.size() - 1));
            invalidateView();
        }
    }

    /**
     * 重置
     */
    public void reset() {
        isDrawing = false;
        // The field is cleared before recycling, so the null and isRecycled checks in onDraw and
        // drawMasks never reach the recycled bitmap.
        Bitmap oldBitmap = maskBitmap;
        this.maskBitmap = null;
        if (oldBitmap != null && !oldBitmap.isRecycled()) {
            oldBitmap.recycle();
        }
        paths.clear();
        redoPaths.clear();
        invalidateView();
    }

    /**
     * 设置是否为前景
     */
    @Override
    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isRedrawPending() {
        return redrawPending;
    }

    /**
     * 初始化绘制，开始绘制环境初始化
     */
    public final void startStroke(float x, float y) {
        // erase is set before reset because reset clears only the actions and the path, so the
        // flag holds for the whole stroke.
        currentPath.erase = eraseMode;
        currentPath.reset();
        currentPath.addMove(x, y);
        // A line to the starting point gives a tap with no movement a zero-length segment, which
        // the round cap can draw as a dot.
        currentPath.addLine(x, y);
        // The width is divided by the scale of the host's current matrix, so with strokeWidth 60
        // and scale 2 the stroke stores 30.
        currentPath.strokeWidth = strokeWidth * (1f / super.getMatrixScale(host.getCurrentMatrix()));
        touchPoint.set(x, y);
        isDrawing = true;
        invalidateView();
    }

    public final void moveStroke(float x, float y) {
        // Moves that arrive without a preceding down are ignored.
        if (isDrawing) {
            currentPath.addLine(x, y);
            touchPoint.set(x, y);
            redrawPending = true;
            invalidateView();
        }
    }

    /**
     * 对进行中的笔画进行取消
     */
    public final void cancelStroke(float x, float y) {
        // The stroke is dropped without touching paths or redoPaths.
        isDrawing = false;
        currentPath.reset();
        touchPoint.set(INVALID_POINT);
        invalidateView();
    }

    /**
     * 对进行中的笔画进行完成
     */
    public final void finishStroke(float x, float y) {
        if (isDrawing) {
            // Copies the actions and builds a fresh Path, because currentPath is reset a few lines
            // below.
            MaskBean bean = new MaskBean(currentPath);
            paths.add(bean);
            // A new stroke ends the redo history.
            redoPaths.clear();

            if (bean.erase) {
                AnalyticsHolder.Companion.onEvent("DavinciSegmentEraserEvent");
            } else {
                AnalyticsHolder.Companion.onEvent("DavinciSegmentDrawEvent");
            }
            setRedrawPending(true);
        }
        // Runs even when no stroke was active, so a stray up still hides the cursor.
        isDrawing = false;
        currentPath.reset();
        touchPoint.set(INVALID_POINT);
        invalidateView();
    }

    /**
     * 设置是否要重绘
     */
    public void setRedrawPending(boolean redrawPending) {
        this.redrawPending = redrawPending;
    }

    /**
     * 重做
     */
    @Override
    public void redo() {
        if (redoPaths.size() > 0) {
            paths.add(redoPaths.remove(redoPaths.size() - 1));
            invalidateView();
        }
    }

    @Override
    public void setEraseMode(boolean eraseMode) {
        this.eraseMode = eraseMode;
    }

    /**
     * 设置背景图，也就是切图的处理
     */
    public void setBitmap(Bitmap decode) {
        // Both draw methods stretch the given bitmap over the original image area.
        this.maskBitmap = decode;
        invalidateView();
    }

    // invalidate view
    public final void invalidateView() {
        host.invalidate();
    }

    public final void clearCanvas(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        try {
            // CLEAR makes every pixel transparent, erasing whatever was drawn before.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在View中绘制蒙版, 并绘制本地预览手动切图的照片
     */
    public final void drawMasks(
            Canvas canvas,
            boolean clearFirst,
            int previewColor,
            int previewBgColor) {
        if (canvas == null) {
            return;
        }
        try {
            if (clearFirst) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }

            // restoreToCount with this count undoes the save and the clip below in one call.
            int restoreCount = canvas.getSaveCount();
            canvas.save();
            // Clips to the original image size so strokes outside it are not shown.
            clipRect.set(0, 0, host.getOriginalWidth(), host.getOriginalHeight());
            canvas.clipRect(clipRect);
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                srcRect.set(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
                dstClipRect.set(0, 0, host.getOriginalWidth(), host.getOriginalHeight());
                // The base mask is drawn at alpha 0x88 so the image shows through, and the paint
                // then goes back to 0xFF.
                bitmapPaint.setAlpha(0x88);
                canvas.drawBitmap(maskBitmap, srcRect, dstClipRect, bitmapPaint);
                bitmapPaint.setAlpha(0xFF);
            }

            // Each stroke sets its own mode, colour and width on the one shared paint, since the
            // previous stroke left it changed.
            for (MaskBean path : paths) {
                if (path.erase) {
                    //这里主要处理手动切图时候的透明蒙版处理
                    paint.setColor(previewBgColor);
                    paint.setXfermode(dstOutXfermode);
                } else {
                    paint.setColor(previewColor);
                    paint.setXfermode(srcXfermode);
                }
                paint.setStrokeWidth(path.strokeWidth);
                canvas.drawPath(path.getPath(), paint);
            }
            // The stroke in progress is drawn last, on top of the committed ones.
            if (isDrawing) {
                if (currentPath.erase) {
                    paint.setColor(previewBgColor);
                    paint.setXfermode(dstOutXfermode);
                } else {
                    paint.setColor(previewColor);
                    paint.setXfermode(srcXfermode);
                }
                paint.setStrokeWidth(currentPath.strokeWidth);
                //绘制路径
                canvas.drawPath(currentPath.getPath(), paint);
                // The clip is removed before the cursor is drawn, so the circle around the touch
                // point shows even outside the image area.
                canvas.restoreToCount(restoreCount);

                //这里结合前面的绘制Path，进行一个圆的绘制
                paint.setColor(Color.WHITE);
                paint.setXfermode(srcXfermode);
                // The cursor outline width is divided by the matrix scale like the stroke width.
                // The circle's radius is half the stroke width, so it outlines the brush.
                paint.setStrokeWidth(cursorStrokeWidth /
                        super.getMatrixScale(host.getCurrentMatrix()));
                canvas.drawCircle(touchPoint.x, touchPoint.y, currentPath.strokeWidth / 2f, paint);
            }

            // While a stroke is drawing, the clip was already restored above; this restores it in
            // the other case.
            if (!isDrawing) {
                canvas.restoreToCount(restoreCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 给生成的Mask bitmap用的，没有View相关
     */
    public final void drawMasksForExport(Canvas canvas, int previewColor, int previewBgColor) {
        if (canvas == null) {
            return;
        }
        try {
            int restoreCount = canvas.getSaveCount();
            canvas.save();
            clipRect.set(0, 0, host.getOriginalWidth(), host.getOriginalHeight());
            canvas.clipRect(clipRect);
            // Drawn from an ARGB_8888 copy at full alpha. The earlier paint alpha is put back
            // afterwards and the copy is recycled.
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                //在canvas中绘制mask
                Bitmap bmpPreview = maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
                srcRect.set(0, 0, bmpPreview.getWidth(), bmpPreview.getHeight());
                dstClipRect.set(0, 0, host.getOriginalWidth(), host.getOriginalHeight());
                int bitmapPaintAlpha = bitmapPaint.getAlpha();
                bitmapPaint.setAlpha(0xFF);
                canvas.drawBitmap(bmpPreview, srcRect, dstClipRect, bitmapPaint);
                bitmapPaint.setAlpha(bitmapPaintAlpha);
                if (!bmpPreview.isRecycled()) {
                    bmpPreview.recycle();
                }
            }
            // Only committed strokes are drawn here; the stroke in progress and the cursor are
            // left out.
            for (MaskBean path : paths) {
                if (path.erase) {
                    paint.setColor(previewBgColor);
                    paint.setXfermode(dstOutXfermode);
                } else {
                    paint.setColor(previewColor);
                    paint.setXfermode(srcXfermode);
                }
                paint.setStrokeWidth(path.strokeWidth);
                //绘制
                canvas.drawPath(path.getPath(), paint);
            }
            canvas.restoreToCount(restoreCount);
        } catch (Exception e) {
            LogUtil.INSTANCE.logThrowable(e);
        }
    }

    /**
     * 生成Mask图
     */
    public Bitmap createMaskBitmap() {
        // Returns null when the host has no original size, since a bitmap with a zero side cannot
        // be created.
        if (host.getOriginalWidth() == 0 || host.getOriginalHeight() == 0) {
            return null;
        }
        Bitmap bmpMask = Bitmap.createBitmap(host.getOriginalWidth(), host.getOriginalHeight(), Bitmap.Config.ARGB_8888);
        bmpMask.setHasAlpha(true);
        Canvas maskCanvas = new Canvas(bmpMask);
        // Starts fully transparent. Both colours are black, so drawn strokes become black and
        // erase strokes cut back to transparent. The caller owns the returned bitmap.
        maskCanvas.drawColor(0);
        drawMasksForExport(maskCanvas, Color.BLACK, Color.BLACK);
        return bmpMask;
    }
}
