package cn.telmelia.sdk.rendering.models;

/**
 * Interface for events that will be called for various ad events
 */
public interface AdEventsListener {

    /**
     * Populate all supported event callbacks with your tracking statements or and custom logic
     * here.
     */

    void onImpression(long viewStartTimestamp, long currentViewEndTimestamp);

    void onAdViewClicked();

    void onDismissClicked();

    /**
     * Takes the same pair of timestamps as onImpression, start first and end second.
     */
    void onNoLongerVisible(long startTimestamp, long endTimestamp);

    void onVideoCompleted();

    void onVideoRewarded();
}
