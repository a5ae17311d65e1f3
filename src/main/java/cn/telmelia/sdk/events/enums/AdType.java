/*
 * Lists the ad types the SDK handles, each carrying a server path string; some types share a path.
 */
package cn.telmelia.sdk.events.enums;

/**
 * Enumeration of supported ad types.
 * 定义 单个广告类型
 */
public enum AdType {
    BANNER("banner"),
    /**
     * Interstitials use the same server path as banners.
     */
    INTERSTITIAL("banner"),
    NATIVE("native"),
    VIDEO("video"),
    REWARDED_VIDEO("video");
    
    private final String serverPath;
    
    AdType(String serverPath) {
        this.serverPath = serverPath;
    }
    
    /**
     * Matches constant names ignoring case, so "banner" gives BANNER; an unknown or null name
     * gives null.
     */
    public static AdType getByName(String name) {
        for (AdType e : values()) {
            if (e.name().equalsIgnoreCase(name)) {
                return e;
            }
        }
        return null;
    }
    
    public String getServerPath() {
        return serverPath;
    }
}
