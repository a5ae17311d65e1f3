/*
 * Collects click urls: one click-through string set through its setter, and two lists created
 * empty with the object that callers fill through the references the getters return.
 */
package cn.telmelia.sdk.rendering.vast.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The click through, click tracking and custom click urls of a VAST document.
 */
public class VideoClicks {
    private String clickThrough;
    /**
     * Final and never reassigned, so a list a caller got earlier stays the one toString prints.
     */
    private final List<String> clickTracking = new ArrayList<>();
    private final List<String> customClick = new ArrayList<>();

    public List<String> getClickTracking() {
        return clickTracking;
    }

    public List<String> getCustomClick() {
        return customClick;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    @Override
    public String toString() {
        return "VideoClicks [clickThrough=" + clickThrough + ", clickTracking=" + clickTracking
                + ", customClick=" + customClick + "]";
    }
}
