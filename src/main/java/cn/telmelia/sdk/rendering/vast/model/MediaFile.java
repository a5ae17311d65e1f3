/*
 * Holds the text and attributes of one media file as mutable fields set one by one through
 * setters; only value, width, height, type and area can be read back, and the other attributes
 * appear only in toString.
 */
package cn.telmelia.sdk.rendering.vast.model;

/**
 * One MediaFile element of a VAST document. Missing numbers are -1, missing flags null.
 */
public class MediaFile {
    private String value;
    private String id;
    private int width;
    private int height;
    private int bitrate;
    private String apiFramework;
    private String delivery;
    /**
     * Boxed Boolean, so an absent attribute can stay null instead of reading as false.
     */
    private Boolean maintainAspectRatio;
    private Boolean scalable;
    private String type;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setApiFramework(String apiFramework) {
        this.apiFramework = apiFramework;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public void setMaintainAspectRatio(Boolean maintainAspectRatio) {
        this.maintainAspectRatio = maintainAspectRatio;
    }

    public void setScalable(Boolean scalable) {
        this.scalable = scalable;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Width times height, compared with the display area when a file is picked.
     */
    public int getArea() {
        // Plain int product: if both sides are -1, as the class comment gives for missing numbers,
        // the area is 1; one missing side makes it negative, for example 640 by -1 gives -640; a
        // side never set stays 0 and gives an area of 0.
        return width * height;
    }

    @Override
    public String toString() {
        return "MediaFile [value=" + value + ", id=" + id + ", width=" + width + ", height=" + height
                + ", bitrate=" + bitrate + ", apiFramework=" + apiFramework + ", delivery=" + delivery
                + ", maintainAspectRatio=" + maintainAspectRatio + ", scalable=" + scalable
                + ", type=" + type + "]";
    }
}
