package cn.telmelia.sdk.utils;

import android.os.Build;

public class AppConfig {

    /**
     * Each check is true on the named API level and every later one. isICS covers both 14 and 15,
     * since level 15 has no check of its own.
     */
    public static boolean isECLAIR() {
        return Build.VERSION.SDK_INT>=5;
    }

    public static boolean isECLAIR_0_1() {
        return Build.VERSION.SDK_INT>=6;
    }

    public static boolean isECLAIR_MR1() {
        return Build.VERSION.SDK_INT>=7;
    }

    public static boolean isFROYO() {
        return Build.VERSION.SDK_INT>=8;
    }

    public static boolean isGINGERBREAD() {
        return Build.VERSION.SDK_INT>=9;
    }

    public static boolean isGINGERBREAD_MR1() {
        return Build.VERSION.SDK_INT>=10;
    }

    public static boolean isHONEYCOMB() {
        return Build.VERSION.SDK_INT>=11;
    }

    public static boolean isHONEYCOMB_MR1() {
        return Build.VERSION.SDK_INT>=12;
    }

    public static boolean isHONEYCOMB_MR2() {
        return Build.VERSION.SDK_INT>=13;
    }

    public static boolean isICS() {
        return Build.VERSION.SDK_INT>=14;
    }

    public static boolean isJELLY_BEAN() {
        return Build.VERSION.SDK_INT>=16;
    }
    public static boolean isJELLY_BEAN_MR1() {
        return Build.VERSION.SDK_INT>=17;
    }

    public static boolean isJELLY_BEAN_MR2() {
        return Build.VERSION.SDK_INT>=18;
    }

    public static boolean isKITKAT() {
        return Build.VERSION.SDK_INT>=19;
    }

    public static boolean isLollipop() { return Build.VERSION.SDK_INT>=21; }

    public static boolean isLOLLIPOP_MR1() { return Build.VERSION.SDK_INT>=22; }

    public static boolean isMarshmallow() { return Build.VERSION.SDK_INT >= 23; }

    /**
     * Also true on a preview build with codename "O" whose SDK_INT is still below 26.
     */
    public static boolean isOPreview() {
        return "O".equals(Build.VERSION.CODENAME) || Build.VERSION.SDK_INT >= 26;
    }

    public static boolean isPie() { return Build.VERSION.SDK_INT >= 28; }

    /**
     * 1024 * 512 = 524,288 bytes, i.e. 512 KiB.
     */
    public static final int MAX_BUNDLE_ITEM_SIZE = 1024 * 512;
}
