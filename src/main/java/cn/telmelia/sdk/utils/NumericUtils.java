package cn.telmelia.sdk.utils;

public class NumericUtils {

    /**
     * True when the string parses as a decimal long.
     */
    public static boolean isStringLong(String string) {
        try {
            Long.parseLong(string);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
