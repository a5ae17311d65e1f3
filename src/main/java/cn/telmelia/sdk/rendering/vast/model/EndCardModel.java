package cn.telmelia.sdk.rendering.vast.model;

import cn.telmelia.sdk.utils.StringUtils;

/**
 * Immutable end card data, built by VASTModel.getEndCardDetails from the first matching node of
 * each of its three queries.
 */
public class EndCardModel {
    /**
     * Contains html based resource for the companion ad shown at the end of a video.
     */
    private final String _htmlResource;

    /**
     * Represents the click through url on an end card view.
     */
    private final String _clickUrl;

    /**
     * Represents the impression url for an end card view.
     */
    private final String _impressionUrl;

    /**
     * Initialize the model for the end card
     *
     * @param htmlResource  Html based static resource.
     * @param clickUrl      The click through url to be opened when end card view is clicked.
     * @param impressionUrl The impression url of the end card view.
     */
    public EndCardModel(String htmlResource, String clickUrl, String impressionUrl) {
        // The html resource and click url are kept exactly as given, so callers must handle null
        // for both. Only the impression url is normalised.
        _htmlResource = htmlResource;
        _clickUrl = clickUrl;
        // always assigning empty string instead of null for cases where param is null or empty
        _impressionUrl = StringUtils.isEmpty(impressionUrl) ? "" : impressionUrl;
    }

    /**
     * Getter for the host HTML resource
     */
    public String getHtmlResource() {
        return _htmlResource;
    }

    /**
     * Returns an appropriate end card click url if defined.
     */
    public String getClickUrl() {
        return _clickUrl;
    }

    /**
     * Returns the currently set endcard impression url. The returned url can be a valid non-empty
     * string or empty string.
     */
    public String getImpressionUrl() {
        return _impressionUrl;
    }

    @Override
    public String toString() {
        return "EndCardModel{" +
                "_htmlResource='" + _htmlResource + '\'' +
                ", _clickUrl='" + _clickUrl + '\'' +
                ", _impressionUrl='" + _impressionUrl + '\'' +
                '}';
    }
}
