package readinglist;

/** Set when an article is saved to or removed from the reading list, so the list reloads. */
public class ReadingListState {
    public static boolean refreshNeeded = false;
}
