/*
 * Holds the placement settings of an editable element: a fixed-position flag and its inner and
 * outer starting parameters.
 */
package com.yy.bi.videoeditor.pojo.uiinfo;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class EditableTemplate implements Serializable, Cloneable {
    public int positionFixed;//是否固定位置

    public List<Float> innerInitParams;

    public List<Float> outerInitParams;

    /**
     * Copies both lists into new ArrayLists, so the clone's lists can change without touching the
     * original; Float values are immutable, so this is a full copy.
     */
    @Override
    public EditableTemplate clone() {
        try {
            final EditableTemplate t = (EditableTemplate)super.clone();
            if (innerInitParams != null) {
                t.innerInitParams = new ArrayList<>(innerInitParams);
            } else {
                t.innerInitParams = null;
            }
            if (outerInitParams != null) {
                t.outerInitParams = new ArrayList<>(outerInitParams);
            } else {
                t.outerInitParams = null;
            }
            return t;
        } catch (CloneNotSupportedException exception) {
            throw new AssertionError();
        }
    }
}
