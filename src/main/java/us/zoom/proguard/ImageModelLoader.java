/*
 * Plugs ImageModel into Glide. The factory obtains Glide's registered File-to-stream loader, and
 * every load request is passed on to it with the model's file.
 */
package us.zoom.proguard;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.File;
import java.io.InputStream;

/** Lets Glide load an ImageModel, through Glide's own loader for its file. */
public class ImageModelLoader implements ModelLoader<ImageModel, InputStream> {
    private final ModelLoader<File, InputStream> fileLoader;

    ImageModelLoader(ModelLoader<File, InputStream> fileLoader) {
        this.fileLoader = fileLoader;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull ImageModel model, int width, int height, @NonNull Options options) {
        // Width, height and options pass through unchanged to the File loader.
        return fileLoader.buildLoadData(model.getFile(), width, height, options);
    }

    @Override
    public boolean handles(@NonNull ImageModel model) {
        // A model without a file is refused, so Glide does not call buildLoadData for it.
        return model.getFile() != null;
    }

    public static class Factory implements ModelLoaderFactory<ImageModel, InputStream> {
        @NonNull
        @Override
        public ModelLoader<ImageModel, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // multiFactory supplies whichever loader Glide has registered for File.
            return new ImageModelLoader(multiFactory.build(File.class, InputStream.class));
        }

        /**
         * Only the delegate is held, so there is nothing to release.
         */
        @Override
        public void teardown() {
        }
    }
}
