/*
 * Ad whose minimum size comes from the creative's dimensions, scaled for the device at query time
 * through GraphicUtils. The placement and offer go to the parent, with the offer's own type as the
 * ad type.
 */
package cn.telmelia.sdk.providers.models;

import android.content.Context;

import cn.telmelia.sdk.utils.GraphicUtils;

import java.io.File;

public class WebViewAd extends Ad {

    private final int creativeMinWidth;
    private final int creativeMinHeight;

    public WebViewAd(
            String placementId,
            Offer offer,
            int creativeMinWidth,
            int creativeMinHeight,
            File bigImageFile,
            File iconFile) {
        super(placementId,
                offer.getType(),
                offer,
                bigImageFile,
                iconFile
        );
        this.creativeMinWidth = creativeMinWidth;
        this.creativeMinHeight = creativeMinHeight;
    }


    /**
     * Scaling runs on every call with the given context, so the stored values stay unscaled.
     */
    @Override
    public int getMinWidth(Context context) {
        return GraphicUtils.getScaledPixels(context, creativeMinWidth);
    }

    @Override
    public int getMinHeight(Context context) {
        return GraphicUtils.getScaledPixels(context, creativeMinHeight);
    }
}
