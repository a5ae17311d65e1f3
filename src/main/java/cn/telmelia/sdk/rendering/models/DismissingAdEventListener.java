/*
 * Receives only click and dismiss events, which DismissingAdEventWrapper passes to it.
 */
package cn.telmelia.sdk.rendering.models;

public interface DismissingAdEventListener {
    void onAdViewClicked();
    void onDismissClicked();
}
