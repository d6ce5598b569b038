package com.yy.bimodule.resourceselector.resource;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.util.List;

import tv.athena.core.axis.Axis;

/**
 * Entry of the gallery selector: builds a config for an activity or fragment caller and reads the
 * selection back from the activity result.
 */
public class ResourceSelectorHelper {

    public static ResourceConfig.ResourceConfigBuilder createBuilderFromActivity(Activity activity) {
        return new ResourceConfig.ResourceConfigBuilder(activity);
    }

    public static ResourceConfig.ResourceConfigBuilder createBuilderFromFragment(Fragment fragment) {
        return new ResourceConfig.ResourceConfigBuilder(fragment);
    }

    public static List<LocalResource> getResultResources(int resultCode, Intent data) {
        ResourceSelectorService service = Axis.Companion.getService(ResourceSelectorService.class);
        return service == null ? null : service.resolveActivityResult(resultCode, data);
    }
}
