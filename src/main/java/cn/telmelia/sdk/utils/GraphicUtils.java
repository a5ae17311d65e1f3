/*
 * Converts density-independent sizes to pixels and reports screen orientation and size from the
 * context's resources. The display density is read once and kept in a static field, where 0 means
 * it has not been read yet.
 */
package cn.telmelia.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class GraphicUtils {
    private static float mDensityFactor = 0f;

    private GraphicUtils() { }

    public static boolean isLandscape(final Context context) {
        return getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(final Context context) {
        return getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT;
    }

    private static DisplayMetrics getWindowMetrics(Context context) {
        Resources resources = context.getResources();
        return resources.getDisplayMetrics();
    }

    /**
     * Later calls return the first value read, even if a different context is passed.
     */
    public static float getDensityFactor(Context context) {
        if (mDensityFactor == 0f) {
            final DisplayMetrics displayMetrics =
                    getWindowMetrics(context);
            mDensityFactor = displayMetrics.density;
        }
        return mDensityFactor;
    }

    /**
     * The cast truncates toward zero: 15 at density 2.625 gives 39.375, returned as 39.
     */
    public static int getScaledPixels(Context context, int pixels) {
        return (int) (pixels * getDensityFactor(context));
    }

    private static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Index 0 is width and index 1 is height, the order that getWidth and getHeight rely on.
     */
    public static int[] getScreenDimens(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return new int[]{displayMetrics.widthPixels, displayMetrics.heightPixels};
    }

    public static int getHeight(int[] requestDimens) {
        return requestDimens[1];
    }
    public static int getWidth(int[] requestDimens) {
        return requestDimens[0];
    }
}
