/*
 * Treats an activity as unusable when it is null or finishing, or, on API 17 and later where
 * isDestroyed exists, when it is destroyed.
 */
package cn.telmelia.sdk.rendering.view;

import android.app.Activity;
import android.os.Build;

/**
 * Utility for activity related logic.
 */
class ActivityUtil {

    static boolean activityReleased(Activity activity) {
        return activity == null
                || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && activity.isDestroyed());
    }

}
