package state;

/** The document (PDF page) the reader shows, which its bookmark tasks act on. */
public class CurrentDocument {
    public static String documentId;
}
