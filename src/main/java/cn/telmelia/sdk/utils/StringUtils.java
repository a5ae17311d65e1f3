package cn.telmelia.sdk.utils;

public class StringUtils {

    public static boolean isEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * True for a string that holds more than white space.
     */
    public static boolean stringIsValid(String string) {
        return string != null && !string.trim().isEmpty();
    }
}
