package com.belrozo.videobox.view.mm;

/** A file of a chat: its name, type (0 other, 1 jpeg, 2 audio, 3 video, 4 png, 5 GIF) and local copy. */
public class MMZoomFile {
    private String localPath;
    private String fileName;
    private int fileType;
    private boolean fileDownloaded;
    private boolean fileDownloading;
    private String picturePreviewPath;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public boolean isFileDownloaded() {
        return fileDownloaded;
    }

    public void setFileDownloaded(boolean fileDownloaded) {
        this.fileDownloaded = fileDownloaded;
    }

    public boolean isFileDownloading() {
        return fileDownloading;
    }

    /** A smaller picture of the file, for when the file itself can't be decoded (null: none). */
    public String getPicturePreviewPath() {
        return picturePreviewPath;
    }

    /** The file's place among the files of its message; a whiteboard's link when it previews one. */
    private long fileIndex;
    private String whiteboardLink;

    public long getFileIndex() {
        return fileIndex;
    }

    public void setFileIndex(long fileIndex) {
        this.fileIndex = fileIndex;
    }

    public String getWhiteboardLink() {
        return whiteboardLink;
    }

    public void setWhiteboardLink(String whiteboardLink) {
        this.whiteboardLink = whiteboardLink;
    }

    public boolean isWhiteboardPreview() {
        return whiteboardLink != null;
    }

    /** A jpeg, png or GIF. */
    public boolean isImage() {
        return fileType == 1 || fileType == 4 || fileType == 5;
    }
}
