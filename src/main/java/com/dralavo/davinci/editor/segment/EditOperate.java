package com.dralavo.davinci.editor.segment;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * An edit layer over the cut-out image (the mask brush is one): it takes touches in image
 * coordinates, draws itself, keeps its own undo history and its state across recreation.
 */
public abstract class EditOperate {
    protected final EditorHost host;
    private final float[] matrixValues = new float[9];

    public EditOperate(EditorHost host) {
        this.host = host;
    }

    /** The scale of the matrix, taken from its first column. */
    protected float getMatrixScale(Matrix matrix) {
        matrix.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float skewY = matrixValues[Matrix.MSKEW_Y];
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    public abstract void onTouchEvent(MotionEvent event, float x, float y);

    public abstract void onDraw(Canvas canvas);

    public void saveState(Bundle bundle) {
    }

    public void restoreState(Bundle bundle) {
    }

    public void release() {
    }

    public void destroy() {
        release();
    }

    public boolean canUndo() {
        return false;
    }

    public boolean canRedo() {
        return false;
    }

    public void undo() {
    }

    public void redo() {
    }

    /** Non-zero while the layer is selected. */
    public int getSelectedFlags() {
        return 0;
    }

    public void setForeground(boolean foreground) {
    }

    public void adjustBounds(int width, int height, int oldWidth, int oldHeight) {
    }

    public void setEraseMode(boolean eraseMode) {
    }

    public void setPaintColor(int color) {
    }

    public void setPaintWidth(int paintWidth) {
    }
}
