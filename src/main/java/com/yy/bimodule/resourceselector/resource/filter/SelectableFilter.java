/*
 * Base for serializable filters that decide whether one more resource may join the current
 * selection. They are given a Context for any message and the list of files already chosen.
 */
package com.yy.bimodule.resourceselector.resource.filter;

import android.content.Context;

import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.Serializable;
import java.util.List;

public abstract class SelectableFilter implements Serializable {

    public abstract boolean check(Context context, List<LocalResource> selectedFiles,
        LocalResource singleResource);
}
