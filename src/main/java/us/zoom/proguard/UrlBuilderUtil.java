package us.zoom.proguard;

public final class UrlBuilderUtil {
    private UrlBuilderUtil() {
    }

    /** A builder started with the two parts. */
    public static StringBuilder builderOf(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
