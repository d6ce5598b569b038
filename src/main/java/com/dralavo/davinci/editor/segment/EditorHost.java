package com.dralavo.davinci.editor.segment;

import android.content.Context;
import android.graphics.Matrix;

/**
 * The view that edit layers draw on: its context, the size of the original image and the matrix
 * that maps the image onto the view.
 */
public interface EditorHost {
    Context getHostContext();

    int getOriginalWidth();

    int getOriginalHeight();

    Matrix getCurrentMatrix();

    void invalidate();
}
