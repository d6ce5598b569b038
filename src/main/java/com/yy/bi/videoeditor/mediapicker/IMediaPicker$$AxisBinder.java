/*
 * Binds IMediaPicker to MediaPickerImpl for the axis lookup and builds a new instance on every
 * buildAxisPoint call.
 */
package com.yy.bi.videoeditor.mediapicker;

import com.ai.piccut.edit.MediaPickerImpl;

import tv.athena.core.axis.AxisProvider;

public final class IMediaPicker$$AxisBinder implements AxisProvider<IMediaPicker> {
    @Override
    public IMediaPicker buildAxisPoint(Class<IMediaPicker> axisPointClass) {
        return new MediaPickerImpl();
    }
}
