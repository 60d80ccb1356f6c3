package us.zoom.proguard;

/** A custom emoji of the user inserted in a message. */
public class SelfEmojiInfo {
    private final String fileId;
    private final String path;

    public SelfEmojiInfo(String fileId, String path) {
        this.fileId = fileId;
        this.path = path;
    }

    public String getFileId() {
        return fileId;
    }

    public String getPath() {
        return path;
    }
}
