/*
 * Wraps an Offer as a native ad: the ad type comes from the offer, the creative and icon files go
 * to the base class, and the texts are read from the offer on each call rather than copied.
 */
package cn.telmelia.sdk.providers.models;

import android.content.Context;

import java.io.File;

/**
 * Native ad: the host renders its title, description, call-to-action text, main image (the
 * creative file) and icon.
 */
public class NativeAdProvider extends Ad {

    public NativeAdProvider(String placementId, Offer offer, File adContentFile, File iconImageFile) {
        super(placementId, offer.getType(), offer, adContentFile, iconImageFile);
    }

    public String getTitle() {
        return getOffer().getTitle();
    }

    public String getDescription() {
        return getOffer().getDescription();
    }

    public String getCallToActionText() {
        return getOffer().getCallToActionText();
    }

    @Override
    public File getIconFile() {
        return super.getIconFile();
    }

    /**
     * Both minimums are zero and ignore the context, so this ad sets no minimum width or height.
     */
    @Override
    public int getMinWidth(Context context) {
        return 0;
    }

    @Override
    public int getMinHeight(Context context) {
        return 0;
    }
}
