package com.belrozo.videobox.view.mm;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.view.ZMFileReaderView;
import com.belrozo.videobox.view.ZMGifView;

import java.io.File;

import us.zoom.core.helper.ZMLog;
import us.zoom.libtools.utils.ZmMimeTypeUtils;
import us.zoom.proguard.BundleUtils;
import us.zoom.proguard.BitmapUtils;
import us.zoom.proguard.ImageFileUtil;
import us.zoom.proguard.ListUtils;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.UriFileUtils;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

/**
 * Shows a local file whose path comes from the "filename" argument. The file is always marked as
 * already downloaded.
 */
public class CommonFileViewerFragment extends MMContentFileViewerFragment {
    private static final String LOG_TAG = "CommonFileViewerFragment";
    /**
     * Must match the literal "filename" key used in onCreateView and start.
     */
    public static final String ARG_FILENAME = "filename";

    private String filePath;

    public CommonFileViewerFragment() {
    }

    @Override
    protected MMZoomFile createFileInfo() {
        MMZoomFile zoomFile = new MMZoomFile();
        zoomFile.setLocalPath(this.filePath);
        zoomFile.setFileDownloaded(true);
        // With a null or empty path, the file name and type are never set, so the file keeps its
        // default type.
        if (this.filePath == null || this.filePath.length() <= 0) {
            return zoomFile;
        }
        // The name is the last path segment. For example, "/sdcard/a/photo.JPG" gives "photo.JPG",
        // which maps to type 1 because the extension is lowercased.
        String fileName = new File(this.filePath).getName();
        zoomFile.setFileName(fileName);
        zoomFile.setFileType(getFileTypeForName(fileName));
        return zoomFile;
    }

    @Override
    protected void reloadContent() {
        refreshContent();
    }

    /**
     * Sets up the non-preview layout. Visibility values are the View constants: 0 visible, 4
     * invisible (keeps its space), 8 gone.
     */
    @Override
    protected void updateViewState(@NonNull MMZoomFile zoomFile) {
        View view = this.contentLoadingView;
        if (view != null) {
            view.setVisibility(8);
        }
        View view2 = this.fileInfoView;
        if (view2 != null) {
            view2.setVisibility(0);
        }
        String localPath;
        Drawable drawable;
        // viewMode 2 shows the toolbar with white back and more icons, then previews. It returns
        // before the trailing block that hides the more button.
        if (this.viewMode == 2) {
            View view3 = this.hintView;
            if (view3 != null) {
                view3.setVisibility(8);
            }
            Button button = this.downloadButton;
            if (button != null) {
                button.setVisibility(this.isButtonVisible ? 0 : 8);
            }
            TextView textView = this.titleView;
            if (textView != null) {
                textView.setText(zoomFile.getFileName());
                this.titleView.setVisibility(0);
            }
            ImageButton imageButton = this.backButton;
            if (imageButton != null) {
                drawable = getResources().getDrawable(R.drawable.zm_ic_btn_back_white);
                imageButton.setImageDrawable(drawable);
            }
            imageButton = this.moreButton;
            if (imageButton != null) {
                drawable = getResources().getDrawable(R.drawable.zm_ic_btn_more_white);
                imageButton.setImageDrawable(drawable);
            }
            setToolbarVisibility(0);
            showPreviewFile();
            return;
        }
        localPath = zoomFile.getLocalPath();
        // Uses the plain file layout when the file is not downloaded, its name is not previewable,
        // or it has no local path.
        if (!zoomFile.isFileDownloaded() || !isPreviewable(zoomFile.getFileName()) || StringUtils.isEmptyOrNull(localPath)) {
            FrameLayout frameLayout = this.previewLayout;
            if (frameLayout != null) {
                frameLayout.setVisibility(8);
            }
            TextView textView2 = this.titleView;
            if (textView2 != null) {
                textView2.setText(zoomFile.getFileName());
                this.titleView.setVisibility(0);
            }
            if (zoomFile.isFileDownloaded()) {
                ZmMimeTypeUtils.MimeTypeInfo mimeTypeInfo = ZmMimeTypeUtils.getMimeTypeInfo(zoomFile.getFileName());
                // Mime fileType 1 is rendered inline as text through txtFileReaderView. Open-with,
                // status, progress and placeholder are hidden.
                if (mimeTypeInfo != null && mimeTypeInfo.fileType == 1) {
                    ZMFileReaderView zMFileReaderView = this.txtFileReaderView;
                    if (zMFileReaderView != null) {
                        zMFileReaderView.setTxtFile(zoomFile.getLocalPath());
                        this.txtFileReaderView.setVisibility(0);
                    }
                    Button button = this.openWithAppButton;
                    if (button != null) {
                        button.setVisibility(8);
                    }
                    TextView textView3 = this.statusTextView;
                    if (textView3 != null) {
                        textView3.setVisibility(8);
                    }
                    ProgressBar progressBar = this.loadProgressBar;
                    if (progressBar != null) {
                        progressBar.setVisibility(8);
                    }
                    View view3 = this.placeholderView;
                    if (view3 != null) {
                        view3.setVisibility(8);
                    }
                } else if (mimeTypeInfo != null && mimeTypeInfo.fileType == 5 && getView() != null) {
                    view = this.hintView;
                    if (view != null) {
                        view.setVisibility(8);
                    }
                    showView(getView());
                    updateGifView();
                    showPreviewFile();
                } else if (mimeTypeInfo != null && ("image/gif".equals(mimeTypeInfo.mimeType)
                        || "image/png".equals(mimeTypeInfo.mimeType) || "image/jpeg".equals(mimeTypeInfo.mimeType))) {
                    // PNG, JPEG and GIF mime types still reach showPreview on this path.
                    showPreview(zoomFile);
                } else {
                    Button button2 = this.openWithAppButton;
                    if (button2 != null) {
                        button2.setText(R.string.zm_btn_open_with_app_14906);
                        this.openWithAppButton.setVisibility(View.VISIBLE);
                    }
                    TextView textView3 = this.statusTextView;
                    if (textView3 != null) {
                        textView3.setVisibility(4);
                    }
                    ProgressBar progressBar2 = this.loadProgressBar;
                    if (progressBar2 != null) {
                        progressBar2.setVisibility(4);
                    }
                }
            }
        } else {
            // A downloaded, previewable file with a path is shown inside previewLayout.
            showPreviewFile(localPath);
            FrameLayout frameLayout = this.previewLayout;
            if (frameLayout != null) {
                frameLayout.setVisibility(0);
            }
            Button button2 = this.openWithAppButton;
            if (button2 != null) {
                button2.setVisibility(4);
            }
            TextView textView4 = this.titleView;
            if (textView4 != null) {
                textView4.setText(zoomFile.getFileName());
                this.titleView.setVisibility(0);
            }
            View view4 = this.placeholderView;
            if (view4 != null) {
                view4.setVisibility(8);
            }
            TextView textView3 = this.statusTextView;
            if (textView3 != null) {
                textView3.setVisibility(4);
            }
            ProgressBar progressBar = this.loadProgressBar;
            if (progressBar != null) {
                progressBar.setVisibility(4);
            }
        }
        // Runs after every branch except viewMode 2, so these visibility and text settings
        // override the ones made above.
        ImageButton moreButton = this.moreButton;
        if (moreButton != null) {
            moreButton.setVisibility(8);
        }
        Button button = this.openWithAppButton;
        if (button != null) {
            button.setVisibility(View.VISIBLE);
        }
        button = this.openWithAppButton;
        if (button != null) {
            button.setText(R.string.zm_btn_open_with_app_14906);
        }
        ProgressBar progressBar = this.loadProgressBar;
        if (progressBar != null) {
            progressBar.setVisibility(4);
        }
        TextView textView5 = this.statusTextView;
        if (textView5 != null) {
            textView5.setText("");
        }
        Button button3 = this.actionButton;
        if (button3 != null) {
            button3.setVisibility(4);
        }
    }

    /**
     * Shows image content in contentLoadingView and hides fileInfoView. The downloading text and
     * bar follow isFileDownloading.
     */
    @Override
    protected void showPreview(@NonNull MMZoomFile zoomFile) {
        View view = this.contentLoadingView;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        view = this.fileInfoView;
        if (view != null) {
            view.setVisibility(8);
        }
        TextView textView = this.downloadingTextView;
        if (textView != null) {
            textView.setVisibility(zoomFile.isFileDownloading() ? 0 : 8);
        }
        ProgressBar progressBar = this.downloadProgressBar;
        if (progressBar != null) {
            progressBar.setVisibility(zoomFile.isFileDownloading() ? 0 : 8);
        }
        // A type 5 (.gif) file whose content is not a GIF is downgraded to type 1, so it is
        // decoded as a still image. A null path keeps type 5.
        if (zoomFile.getFileType() == 5) {
            String localPath = zoomFile.getLocalPath();
            if (!(localPath == null || "image/gif".equals(ImageFileUtil.getMimeType(localPath)))) {
                zoomFile.setFileType(1);
            }
        }
        // Types 4 (.png) and 1 (.jpg/.jpeg) use the subsampling image view. All other types go to
        // gifView.
        if (zoomFile.getFileType() == 4 || zoomFile.getFileType() == 1) {
            String localPath2;
            if (this.imageView != null && !StringUtils.isEmptyOrNull(zoomFile.getLocalPath())) {
                // Falls back to the picture preview path when the local file is not a valid image.
                if (ImageFileUtil.isValidImageFile(zoomFile.getLocalPath())) {
                    localPath2 = zoomFile.getLocalPath();
                } else {
                    localPath2 = zoomFile.getPicturePreviewPath();
                }
                Bitmap largeImage = BitmapUtils.decodeFile(localPath2, -1, false, false);
                // A failed decode leaves whatever image the view already held.
                if (largeImage != null) {
                    this.imageView.setImage(ImageSource.bitmap(largeImage));
                }
            }
            ImageView imageView = this.gifView;
            if (imageView != null) {
                imageView.setVisibility(8);
            }
            // Decoding has already been attempted by this point. A missing or empty path then
            // hides the image, shows noPreviewView and hides open-with.
            if (StringUtils.isEmptyOrNull(zoomFile.getLocalPath()) || !new File(zoomFile.getLocalPath()).exists()) {
                SubsamplingScaleImageView subsamplingScaleImageView = this.imageView;
                if (subsamplingScaleImageView != null) {
                    subsamplingScaleImageView.setVisibility(8);
                }
                View view2 = this.noPreviewView;
                if (view2 != null) {
                    view2.setVisibility(View.VISIBLE);
                }
                Button button = this.openWithAppButton;
                if (button != null) {
                    button.setVisibility(8);
                }
            } else {
                view = this.noPreviewView;
                if (view != null) {
                    view.setVisibility(8);
                }
                SubsamplingScaleImageView subsamplingScaleImageView = this.imageView;
                if (subsamplingScaleImageView != null) {
                    subsamplingScaleImageView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            SubsamplingScaleImageView subsamplingScaleImageView = this.imageView;
            if (subsamplingScaleImageView != null) {
                subsamplingScaleImageView.setVisibility(8);
            }
            String localPath3 = zoomFile.getLocalPath();
            ZMGifView gifView = this.gifView;
            if (gifView != null && localPath3 != null) {
                // Any non-null path is handed to the GIF view before the file's existence is
                // checked.
                gifView.setGifResourse(localPath3);
            }
            boolean gifResourceExists = !StringUtils.isEmptyOrNull(zoomFile.getLocalPath()) && new File(zoomFile.getLocalPath()).exists();
            ImageView zMGifView = this.gifView;
            if (zMGifView != null) {
                zMGifView.setVisibility(gifResourceExists ? 0 : 8);
            }
            view = this.noPreviewView;
            if (view != null) {
                view.setVisibility(gifResourceExists ? 8 : 0);
            }
        }
        // The bottom bar is hidden on every preview path.
        View bottomBar = this.bottomBarView;
        if (bottomBar != null) {
            bottomBar.setVisibility(8);
        }
    }

    /**
     * Needs an attached activity and a non-null filePath. Otherwise it logs and returns.
     */
    @Override
    protected void openWithOtherApp() {
        FragmentActivity activity = getActivity();
        if (activity == null || this.filePath == null) {
            ZMLog.e(LOG_TAG, "openWithOtherAPP => error");
            return;
        }
        ZmMimeTypeUtils.openFile(activity, new File(this.filePath));
    }

    // Maps the file name's extension to an MMZoomFile file type.
    private int getFileTypeForName(String filename) {
        // The extension includes its leading dot, as the case labels show, and lowercasing lets
        // ".JPG" match ".jpg".
        String extName = UriFileUtils.getFileExtension(filename);
        // A name without an extension gets type 0.
        if (extName == null) {
            return 0;
        }
        int fileType = 0;
        extName = extName.toLowerCase();
        switch (extName) {
            case ".gif":
                fileType = 5;
                break;
            case ".jpg":
            case ".jpeg":
                fileType = 1;
                break;
            case ".png":
                fileType = 4;
                break;
            default:
                // Unlisted extensions are tested as video (3), then audio (2); anything else stays
                // 0.
                if (ZmMimeTypeUtils.isVideoFile(filename)) {
                    fileType = 3;
                    break;
                }
                if (ZmMimeTypeUtils.isAudioFile(filename)) {
                    fileType = 2;
                }
                break;
        }
        return fileType;
    }

    /**
     * Previewable file types go straight to showPreview; all others go to updateViewState.
     */
    @Override
    protected void loadContent() {
        MMZoomFile zoomFile = createFileInfo();
        // The createFileInfo in this class never returns null, so this branch is reached only
        // through an override.
        if (zoomFile == null) {
            ZMLog.e(LOG_TAG, "file is null");
        } else if (ListUtils.isFileTypePreviewable(zoomFile.getFileType())) {
            showPreview(zoomFile);
        } else {
            updateViewState(zoomFile);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // filePath is assigned only here. It stays null until the view is created, and also
            // when there are no arguments.
            this.filePath = arguments.getString("filename");
        }
        return view;
    }

    /**
     * Opens this fragment in SimpleActivity with the path stored under "filename". requestCode is
     * passed through to SimpleActivity.show.
     */
    public static void start(@NonNull ZMActivity fragment, @NonNull String filePath, int requestCode) {
        Bundle bundle = BundleUtils.createBundle("filename", filePath);
        SimpleActivity.show(fragment, CommonFileViewerFragment.class.getName(), bundle, requestCode, true, 1);
    }
}
