/*
 * Ties a native ad layout to a placement: the Builder collects the layout root and the resource
 * ids of its title, description, call-to-action, icon, main image and privacy icon, and build()
 * hands them to the private constructor. The constructor looks each id up inside the root view
 * once and keeps the views it finds. The getters then return those stored views without searching
 * again. The layout must already be inflated with its child views in place before build() is
 * called.
 */
package cn.telmelia.sdk.providers.models;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class NativeAdRequest extends AdRequest {

    /**
     * Id that tells the constructor to skip a lookup and leave that view field null.
     */
    public static final int NONE_VALUE = -1;

    private final View adView;
    private final TextView descriptionsTextView;
    private final TextView callToActionTextView;
    private final ImageView iconImageView;
    private final TextView titleTextView;
    private final ImageView mainImageView;
    private final ImageView privacyInformationIconImage;


    /**
     * An id equal to NONE_VALUE yields a null field. Any other id is searched only within adView,
     * and a view found with the wrong class throws ClassCastException at the cast.
     */
    private NativeAdRequest(View adView, String placementId,
                            int titleTextViewResourceId,
                            int descriptionsTextViewId,
                            int callToActionTextViewId,
                            int iconImageViewId,
                            int mainImageViewId,
                            int privacyInformationIconImageId
    ) {
        super(placementId);
        this.adView = adView;
        this.titleTextView = titleTextViewResourceId != NONE_VALUE? (TextView) adView.findViewById(titleTextViewResourceId): null;
        this.descriptionsTextView = descriptionsTextViewId != NONE_VALUE? (TextView) adView.findViewById(descriptionsTextViewId): null;
        this.callToActionTextView = callToActionTextViewId != NONE_VALUE? (TextView) adView.findViewById(callToActionTextViewId): null;
        this.iconImageView = iconImageViewId != NONE_VALUE? (ImageView) adView.findViewById(iconImageViewId): null;
        this.mainImageView = mainImageViewId != NONE_VALUE? (ImageView) adView.findViewById(mainImageViewId): null;
        this.privacyInformationIconImage = privacyInformationIconImageId != NONE_VALUE ? (ImageView) adView.findViewById(privacyInformationIconImageId) : null;
    }

    /**
     * Root view whose children were searched, the same instance that was passed to the Builder.
     */
    public View getAdView() {
        return adView;
    }

    public TextView getDescriptionsTextView() {
        return descriptionsTextView;
    }

    public TextView getCallToActionTextView() {
        return callToActionTextView;
    }

    public ImageView getIconImageView() {
        return iconImageView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }
    public ImageView getPrivacyInformationIconImage() {
        return privacyInformationIconImage;
    }
    public ImageView getMainImageView() {
        return mainImageView;
    }


    public static class Builder {

        private final String placementId;
        private final View adView;

        /**
         * Id fields start at 0, not NONE_VALUE, so an id the caller never sets is still looked up
         * with findViewById(0); pass NONE_VALUE to leave a view out.
         */
        private int titleTextViewResourceId;
        private int descriptionsTextViewId;
        private int iconImageViewId;
        private int mainImageViewId;
        private int callToActionTextViewId;
        private int privacyInformationIconImageId;
        public Builder(View adView, String placementId) {
            this.adView = adView;
            this.placementId = placementId;
        }

        /**
         * Sets the id used for the title view, which getTitleTextView returns.
         */
        public Builder mainTextLabelId(int titleTextViewResourceId) {
            this.titleTextViewResourceId = titleTextViewResourceId;
            return this;
        }

        public Builder descriptionsTextViewId(int descriptionsTextViewId) {
            this.descriptionsTextViewId = descriptionsTextViewId;
            return this;
        }

        public Builder iconImageViewId(int iconImageViewId) {
            this.iconImageViewId = iconImageViewId;
            return this;
        }

        public Builder mainImageViewId(int mainImageViewId) {
            this.mainImageViewId = mainImageViewId;
            return this;
        }

        public Builder callToActionTextViewId(int callToActionTextViewId) {
            this.callToActionTextViewId = callToActionTextViewId;
            return this;
        }

        public Builder privacyInformationIconImageId(int privacyInformationIconImageId) {
            this.privacyInformationIconImageId = privacyInformationIconImageId;
            return this;
        }


        /**
         * Each call creates a new request and repeats all lookups, so the builder can be reused
         * after changing ids.
         */
        public NativeAdRequest build() {
            return new NativeAdRequest(
                    adView,
                    placementId,
                    titleTextViewResourceId,
                    descriptionsTextViewId,
                    callToActionTextViewId,
                    iconImageViewId,
                    mainImageViewId,
                    privacyInformationIconImageId
            );
        }


    }
}
