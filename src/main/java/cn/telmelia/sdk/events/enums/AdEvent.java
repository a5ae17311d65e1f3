package cn.telmelia.sdk.events.enums;

/**
 * Enumeration of supported events.
 *
 */
public enum AdEvent {
    /**
     * This event indicates that the ad has been displayed to the user.
     */
    SHOWN(1L, "Ad Shown"),
    
    /**
     * This event indicates that the ad has been clicked.
     */
    CLICKED(10L, "Ad Click"),
    
    /**
     * This event indicates that a package was installed in the scope of ad clicking.
     */
    PACKAGE_INSTALLED(100L, "Ad Package installed"),
    
    /**
     * This event indicates that SDK has dismissed the ad.
     */
    DISMISSED(0L, "Ad Dismissed"),
    
    /**
	 * This event indicates that the user has dismissed the ad by pressing on the close button.
	 */
	USER_DISMISSED_BY_CLOSE_BUTTON(0L, "Ad Dismissed-user"),

    /**
     * Queued by AdsProvider when a cached ad is served instead of fetching a new one.
     */
    AD_RESPONSE_CACHED_AD(0L, "Ad Response"),
    
    AD_BECAME_INVISIBLE(0L, "Ad Become Invisible"),
    
    CREATED(0L, "Created"),
    
    AD_CREATION_FAILED(0L, "Sdk failed to create ad"),
    
    VIDEO_REWARDED(0L, "Video rewarded REWARDED"),
    
    VIDEO_COMPLETED(0L, "Video completed");
    
    /**
     * Also exposed through getValue. Only SHOWN, CLICKED and PACKAGE_INSTALLED carry a nonzero
     * value.
     */
    public final Long eventValue;
    
    private final String eventName;
    
    private AdEvent(Long eventValue, String eventName) {
        this.eventValue = eventValue;
        this.eventName = eventName;
    }
    
    /**
     * Maps only three dismiss reasons. Every other reason, including PROVIDER_DESTROYED and
     * VIEW_NOT_VISIBLE, throws UnsupportedOperationException. A null reason throws
     * NullPointerException from the switch.
     */
    public static AdEvent map(final AdDismissReason reason) {
        switch (reason) {
            case DISMISS_BUTTON_CLICKED:
                return AdEvent.USER_DISMISSED_BY_CLOSE_BUTTON;
            case AD_MAX_CACHE_TIME_EXPIRED:
                return AdEvent.DISMISSED;
            case AD_VIEW_CLICKED:
                return AdEvent.CLICKED;
            default:
                throw new UnsupportedOperationException("reason " + reason + " is not mapped to any ad event");
        }
    }
    
    
    public Long getValue() {
        return eventValue;
    }
    
    public String getEventName() {
		return eventName;
	}
}
