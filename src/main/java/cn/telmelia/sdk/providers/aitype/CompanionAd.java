/*
 * Groups an id, a width and height held as strings, and a position that starts at 1.
 */
package cn.telmelia.sdk.providers.aitype;

class CompanionAd {
    private String id;
    private String w;
    private String h;
    private int pos = 1;
}
