/*
 * Declares an empty public class with no fields or methods.
 */
package cn.telmelia.sdk.providers;

public class VideoAdProvider {}
