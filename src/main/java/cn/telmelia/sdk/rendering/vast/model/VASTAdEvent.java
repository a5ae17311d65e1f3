package cn.telmelia.sdk.rendering.vast.model;

/**
 * Type of ad events
 */
public enum VASTAdEvent {
    MUTE("mute"),
    UN_MUTE("unmute"),
    PAUSE("pause"),
    RESUME("resume"),
    REWIND("rewind"),
    SKIP("skip"),
    PLAYER_EXPAND("playerExpand"),
    PLAYER_COLLAPSE("playerCollapse"),
    LOADED("loaded"),
    START("start"),
    FIRST_QUARTILE("firstQuartile"),
    MID_POINT("midpoint"),
    THIRD_QUARTILE("thirdQuartile"),
    COMPLETE("complete"),
    PROGRESS("progress"),
    CLOSE_LINEAR("closeLinear"),
    CREATIVE_VIEW("creativeView"),
    ACCEPT_INVITATION("acceptInvitation"),
    AD_EXPAND("adExpand"),
    AD_COLLAPSE("adCollapse"),
    MINIMIZE("minimize"),
    CLOSE("close"),
    OVERLAY_VIEW_DURATION("overlayViewDuration"),
    OTHER_AD_INTERACTION("otherAdInteraction");


    /**
     * Holds the value of a Tracking element's event attribute, for example "firstQuartile" for
     * FIRST_QUARTILE.
     */
    private final String eventName;

    VASTAdEvent(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Getter for a {@link VASTAdEvent} having the given event name
     *
     * @param eventName Event name for which the requested {@link VASTAdEvent} is desired
     * @return the matching event or null if none matches
     */
    public static VASTAdEvent getByName(String eventName) {
        // Linear scan over all constants. A null name or one differing only in case yields null,
        // because equals is case-sensitive and never matches null.
        for (VASTAdEvent event : VASTAdEvent.values()) {
            if (event.eventName.equals(eventName)) {
                return event;
            }
        }
        return null;
    }
}
