package callbacks;

/** Told how the fetch of a course item goes. */
public interface ContentLoadListener {
    void onLoadStarted();

    void onNoInternet();

    /** The item (its JSON) has loaded. */
    void onItemLoaded(String item, String itemId);

    void onError(String message);
}
