/*
 * Tests whether a collection is null or empty, treating both cases alike.
 */
package us.zoom.proguard;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
