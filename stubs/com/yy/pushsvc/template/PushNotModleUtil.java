// Stand-in for the push SDK's template store (not served): the custom-view templates that the
// push server hands out, by model id, as the SDK keeps them in its preferences.
package com.yy.pushsvc.template;

import android.content.Context;

import com.yy.pushsvc.BasePush;

public class PushNotModleUtil {
    public static final String PREFS = "yypush_template";
    private static final PushNotModleUtil instance = new PushNotModleUtil();

    public static PushNotModleUtil getInstance() {
        return instance;
    }

    /** The template JSON of a model id, null when the SDK has none. */
    public String getFromData(String modelId) {
        Context context = BasePush.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(modelId, null);
    }
}
