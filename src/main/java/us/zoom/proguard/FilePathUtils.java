/*
 * Wraps one path in a new mutable list; a null path gives a list holding null.
 */
package us.zoom.proguard;

import java.util.ArrayList;
import java.util.List;

public final class FilePathUtils {
    private FilePathUtils() {
    }

    public static List<String> asList(String path) {
        List<String> list = new ArrayList<>();
        list.add(path);
        return list;
    }
}
