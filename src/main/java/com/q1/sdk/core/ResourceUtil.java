/*
 * Looks up resource ids by name and type in the package of the SdkContext context, covering
 * drawables, views, layouts, strings and styles.
 */
package com.q1.sdk.core;

import android.content.res.Resources;
import android.util.Log;

public final class ResourceUtil {

    public static int getDrawableId(String name) {
        return getResourceId(name, "drawable");
    }

    public static int getViewId(String name) {
        return getResourceId(name, "id");
    }

    public static int getLayoutId(String name) {
        return getResourceId(name, "layout");
    }

    public static int getStringId(String name) {
        return getResourceId(name, "string");
    }

    /**
     * Resolves the name to a string id first, then reads the text through SdkContext.
     */
    public static String getString(String string) {
        return SdkContext.getInstance().getString(getStringId(string));
    }

    public static int getStyleId(String name) {
        return getResourceId(name, "style");
    }

    /**
     * Resources.getIdentifier returns 0 when no resource of that name and type exists, so callers
     * get 0 rather than an exception.
     */
    private static int getResourceId(String name, String resourceTypeName) {
        Resources resources = SdkContext.getInstance().getContext().getResources();
        Log.d("MainActivity","get: "+resources);
        return resources.getIdentifier(name, resourceTypeName,
            SdkContext.getInstance().getContext().getPackageName());
    }

}
