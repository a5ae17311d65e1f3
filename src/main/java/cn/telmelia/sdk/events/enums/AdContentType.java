/*
 * Groups string codes under two ad content types, and each constant keeps its own array, which
 * getBattrValue returns.
 */
package cn.telmelia.sdk.events.enums;

/**
 * Enumeration of supported ad content type.
 *
 */
public enum AdContentType {
    ALL( new String[] {"1","2"}),
    PLAYABLE(new String[] {"3","8", "9","14"});

    private final String[] _battr;

    AdContentType( String[] battrValue) {
        _battr = battrValue;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes the
     * constant's values.
     */
    public String[] getBattrValue() {
        return _battr;
    }
}
