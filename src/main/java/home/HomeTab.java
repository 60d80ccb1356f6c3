package home;

/** The home's tabs that other screens open it on, by name, through the GO_TO_TAB extra. */
public enum HomeTab {
    STORE, LIBRARY, REFERRERS
}
