/*
 * Holds the package name, label and version code that createApp writes into the request's app
 * object. The label is null when package info was not available.
 */
package cn.telmelia.sdk.providers.aitype;

class App {
    private final String appName;
    private final int versionCode;
    private String packageName;

    App(String packageName, String appName, int versionCode) {
        this.appName = appName;
        this.versionCode = versionCode;
        this.packageName = packageName;
    }

    String getPackageName() {
        return packageName;
    }


    public int getVersionCode() {
        return versionCode;
    }

    public String getAppName() {
        return appName;
    }
}
