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
}
