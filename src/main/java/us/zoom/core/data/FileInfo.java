package us.zoom.core.data;

/** What is known of a file picked through a content URI. */
public class FileInfo {
    private final String displayName;
    private final String mimeType;
    private final long size;

    public FileInfo(String displayName, String mimeType, long size) {
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.size = size;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }

    /** The extension of the name, without its dot; "" if it has none. */
    public String getExt() {
        int dot = displayName == null ? -1 : displayName.lastIndexOf('.');
        return dot < 0 ? "" : displayName.substring(dot + 1);
    }
}
