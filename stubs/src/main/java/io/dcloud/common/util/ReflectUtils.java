// Stand-in for the DCloud H5+ runtime (not served): its reflection helpers. See README.
package io.dcloud.common.util;

import android.content.Context;

public class ReflectUtils {

    /** The process's Application, read from ActivityThread. */
    public static Context getApplicationContext() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Context) activityThread.getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
