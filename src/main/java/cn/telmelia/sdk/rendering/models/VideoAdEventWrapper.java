/*
 * Extends the two-listener wrapper for video ads. The impression, click, dismiss, visibility and
 * completion overrides only delegate to the parent, so routing stays the same. Rewards enter
 * through onRewardGained.
 */
package cn.telmelia.sdk.rendering.models;

/**
 * Wrapper class around {@link DismissingAdEventWrapper}. In addition to the wrapped class, the
 * inheriting object can track reward instances.
 */
public abstract class VideoAdEventWrapper extends DismissingAdEventWrapper {

    public VideoAdEventWrapper(AdEventsListener adEventsListener,
                               DismissingAdEventListener dismissingAdEventListener) {
        super(adEventsListener, dismissingAdEventListener);
    }

    @Override
    public void onImpression(long viewStartTimestamp, long currentViewEndTimestamp) {
        super.onImpression(viewStartTimestamp, currentViewEndTimestamp);
    }

    @Override
    public void onAdViewClicked() {
        super.onAdViewClicked();
    }

    @Override
    public void onDismissClicked() {
        super.onDismissClicked();
    }

    @Override
    public void onNoLongerVisible(long startTimestamp, long endTimestamp) {
        super.onNoLongerVisible(startTimestamp, endTimestamp);
    }

    /**
     * Calls the parent's onVideoRewarded directly, so a subclass override of onVideoRewarded is
     * bypassed; the reward reaches only the AdEventsListener.
     */
    public void onRewardGained() {
        super.onVideoRewarded();
    }

    @Override
    public void onVideoCompleted() {
        super.onVideoCompleted();
    }
}
