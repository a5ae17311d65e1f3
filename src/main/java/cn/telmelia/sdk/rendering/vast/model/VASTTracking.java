/*
 * Mutable pair of a VASTAdEvent and its string value, both null until set; toString prints both
 * values for logging.
 */
package cn.telmelia.sdk.rendering.vast.model;

public class VASTTracking {

    private VASTAdEvent event;
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public VASTAdEvent getEvent() {
        return event;
    }

    public void setEvent(VASTAdEvent event) {
        this.event = event;
    }

    public String toString() {
        return "VASTTracking [event=" + event + ", " +
                "value=" + value + "]";
    }
}
