/*
 * Joins two strings; a null side becomes the text "null".
 */
package us.zoom.proguard;

public final class LogMessageUtil {
    private LogMessageUtil() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
