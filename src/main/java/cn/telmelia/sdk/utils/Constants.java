/*
 * Gathers shared constants: a fixed English locale, millisecond durations, UI sizes, a debug flag,
 * and SharedPreferences names and keys.
 */
package cn.telmelia.sdk.utils;

import java.util.Locale;

public class Constants {


    public static final Locale ENGLISH_LOCALE = Locale.US;

    /**
     * Locale.US renders as "en_US".
     */
    public static final String ENGLISH_LOCALE_STRING = ENGLISH_LOCALE.toString();

    public static final long MSEC_PER_SEC = 1000;
    public static final long MSEC_PER_MINUTE = MSEC_PER_SEC * 60;
    public static final long MSEC_PER_HOUR = MSEC_PER_MINUTE * 60;
    public static final long MSEC_PER_DAY = MSEC_PER_HOUR * 24;
    public static final long MSEC_PER_WEEK = MSEC_PER_DAY * 7;
    /**
     * Uses a 365-day year with no leap days; the value 31,536,000,000 is beyond int range, which
     * is why these durations are long.
     */
    public static final long MSEC_PER_YEAR = MSEC_PER_DAY * 365;

    public static final int INFO_BUTTON_SIZE = 15;
    public static final int PROGRESS_VIEW_SIZE = 30;
    public static final int SKIP_BUTTON_SIZE = 15;
    public static final int INFO_BUTTON_MARGIN = 15;
    public static final int DISMISS_BUTTON_EXTRA_PADDING = 40;//扩大按钮可点击面积
    public static final boolean DEBUG = true;

    public static final String SHARED_USER_KEY = "user_id";
    public static final String SHARED_PREF  =  "super.ads.user.id";
    public static final String SHARED_PREF_USER_ID_KEY =  "shared.pref.user.id.key";
    public static final String SHARED_PREF_GOOGLE_AD_ID_KEY =  "shared.pref.google.ad.id";
}
