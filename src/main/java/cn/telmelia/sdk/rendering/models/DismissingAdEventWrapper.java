/*
 * Fans out ad event callbacks to two listeners given at construction, so a second listener hears
 * clicks and dismisses alongside the main one. Both references are stored as given and called
 * without null checks, so both must be non-null whenever a forwarding method runs.
 */
package cn.telmelia.sdk.rendering.models;

/**
 * Wrapper class around {@link AdEventsListener} and {@link DismissingAdEventListener}. Clicks and
 * dismisses are forwarded to both listeners, all other events only to the {@link AdEventsListener}.
 */
public class DismissingAdEventWrapper implements AdEventsListener {
    private final AdEventsListener adEventsListener;
    private final DismissingAdEventListener dismissingAdEventListener;

    public DismissingAdEventWrapper(AdEventsListener adEventsListener,
                                    DismissingAdEventListener dismissingAdEventListener) {
        this.adEventsListener = adEventsListener;
        this.dismissingAdEventListener = dismissingAdEventListener;
    }

    @Override
    public void onImpression(long viewStartTimestamp, long currentViewEndTimestamp) {
        adEventsListener.onImpression(viewStartTimestamp, currentViewEndTimestamp);
    }

    @Override
    public void onAdViewClicked() {
        // The main listener is called before the dismissing one; if the main listener throws, the
        // dismissing listener is not called.
        adEventsListener.onAdViewClicked();
        dismissingAdEventListener.onAdViewClicked();
    }

    @Override
    public void onDismissClicked() {
        // Same order and same failure behaviour as onAdViewClicked.
        adEventsListener.onDismissClicked();
        dismissingAdEventListener.onDismissClicked();
    }

    @Override
    public void onNoLongerVisible(long startTimestamp, long endTimestamp) {
        adEventsListener.onNoLongerVisible(startTimestamp, endTimestamp);
    }

    @Override
    public void onVideoRewarded() {
        adEventsListener.onVideoRewarded();
    }

    @Override
    public void onVideoCompleted() {
        adEventsListener.onVideoCompleted();
    }
}
