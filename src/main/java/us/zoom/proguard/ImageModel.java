package us.zoom.proguard;

import java.io.File;

/** An image of the SDK's screens kept in a local file, as Glide loads it (see ImageModelLoader). */
public class ImageModel {
    private final File file;

    public ImageModel(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
