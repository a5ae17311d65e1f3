package cn.telmelia.sdk.rendering.view;

import cn.telmelia.sdk.logs.Logger;

/**
 * Abstract class for ad listener.
 */
public abstract class AdListener {

    /**
     * Called when an ad is received successfully.
     */
    public abstract void onAdLoaded();

    /**
     * Called when an ad is failed to load.
     *
     * @param errorCode error constant
     */
    public abstract void onAdFailedToLoad(int errorCode);

    /**
     * Called when an ad leaves the application (e.g., to go to the browser).
     */
    public void onAdLeftApplication() {
        Logger.i("onAdLeftApplication");
    }

    /**
     * Called when an ad is opened.
     */
    public void onAdOpened() {
        Logger.i("onAdOpened");
    }

    /**
     * Called when ad close button is clicked.
     */
    public void onAdClosed() {
        Logger.i("onAdClosed");
    }

    /**
     * Called when a user clicks on the ad.
     */
    public void onAdClicked() {
        Logger.i("onAdClicked");
    }

    /**
     * Called when an impression of the ad is counted.
     */
    public void onAdImpression() {
        Logger.i("onAdImpression");
    }

    /**
     * Called when the video is completed.
     */
    public void onVideoCompleted() {

    }

    /**
     * Called when a video reward is granted.
     */
    public void onVideoRewarded() {

    }

}
