/*
 * Maps names to fixed strings read through getValue; VASTS matches the root element that
 * VASTModel's absolute XPaths expect.
 */
package cn.telmelia.sdk.rendering.vast.model;

public enum VASTElement {
    VAST_VERSION("2.0"),
    VASTS("VASTS"),
    VAST_AD_TAG_URI("VASTAdTagURI"),
    VAST_VERSION_ATTR("version");

    private final String value;

    VASTElement(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
