package us.zoom.proguard;

import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    /** The n-th element counted from the end (1 is the last); null if there is none. */
    public static <T> T getFromEnd(List<T> list, int n) {
        if (list == null || n < 1 || n > list.size()) {
            return null;
        }
        return list.get(list.size() - n);
    }

    /** Pictures (1 jpeg, 4 png) and GIFs (5) are shown in place. */
    public static boolean isFileTypePreviewable(int fileType) {
        return fileType == 1 || fileType == 4 || fileType == 5;
    }
}
