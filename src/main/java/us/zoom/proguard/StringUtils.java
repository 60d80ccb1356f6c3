package us.zoom.proguard;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmptyOrNull(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isSameString(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static String safeString(String s) {
        return s == null ? "" : s;
    }

    /** The characters' UTF-8 bytes. */
    public static byte[] toByteArray(char[] chars) {
        java.nio.ByteBuffer bytes = java.nio.charset.StandardCharsets.UTF_8.encode(java.nio.CharBuffer.wrap(chars));
        byte[] out = new byte[bytes.remaining()];
        bytes.get(out);
        return out;
    }

    public static String trim(String s) {
        return s == null ? null : s.trim();
    }
}
