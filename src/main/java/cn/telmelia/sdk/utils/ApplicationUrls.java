/*
 * Picks the base server URL for SDK requests from static settings: a non-empty custom URL wins,
 * and otherwise appMode selects staging or production.
 */
package cn.telmelia.sdk.utils;

public class ApplicationUrls {
    // 0 selects the staging server, any other value the production server
    private static int appMode = 1;
    private static final String AD_STAGING_SERVER_URL   = "https://sdk-gateway.staging.example";
    private static final String AD_PRODUCTION_SERVER_URL = "https://sdk-gateway.prod.example";
    private static String  customUrl="";
    public static final String PRIVACY_POLICY_URL = "http://www.adsdk.example/en/privacy.html";

    public static void setAppMode(int requestedAppMode) {
        appMode = requestedAppMode;
    }

    /**
     * An empty customUrl, the default, falls through to the appMode choice; for example, with
     * appMode 0 and no custom URL the staging address is returned.
     */
    public static String getServerUrl() {
        String result;
        if (!customUrl.isEmpty()){
            result = customUrl;
        }
        else {
            result = 0 == appMode ? AD_STAGING_SERVER_URL : AD_PRODUCTION_SERVER_URL;
        }

        return result;
    }

    public static void setCustomUrl(final String newCustomUrl){
        customUrl = newCustomUrl;
    }
}
