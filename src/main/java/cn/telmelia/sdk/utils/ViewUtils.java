/*
 * Detaches views from their parent and sets touch padding scaled from dp through GraphicUtils.
 */
package cn.telmelia.sdk.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewUtils {
    public static View removeFromParent(View view) {
        final ViewParent parentView = view.getParent();

        // A view with no parent, or with a parent that is not a ViewGroup, is left in place; the
        // same view is returned either way.
        if (parentView instanceof ViewGroup) {
            ((ViewGroup) parentView).removeView(view);
        }
        return view;
    }

    public static void addExtraPaddingLeft(View view, int extraPaddingDps) {
        final int scaledPixels = GraphicUtils.getScaledPixels(view.getContext(), extraPaddingDps);
        // Replaces all four paddings rather than adding to them; for example, 40 dp at density 2
        // sets 80 px left, top and bottom and 0 right.
        view.setPadding(scaledPixels, scaledPixels, 0, scaledPixels);
    }

    public static void addExtraPaddingRight(View view, int extraPaddingDps) {
        final int scaledPixels = GraphicUtils.getScaledPixels(view.getContext(), extraPaddingDps);
        view.setPadding(0, scaledPixels, scaledPixels, scaledPixels);
    }
}
