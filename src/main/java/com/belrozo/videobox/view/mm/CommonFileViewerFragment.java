/*
 * Shows a file from a local path passed in the fragment arguments under "filename". start()
 * launches it through SimpleActivity, and onCreateView reads the path back. loadContent builds an
 * MMZoomFile from that path, marked as downloaded and typed by its extension. Previewable types go
 * to showPreview and all others to updateViewState. All views used here are inherited fields, and
 * each is null-checked before use. openWithOtherApp hands the same path to
 * ZmMimeTypeUtils.openFile.
 */
package com.belrozo.videobox.view.mm;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.belrozo.videobox.SimpleActivity;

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

public class CommonFileViewerFragment extends MMContentFileViewerFragment {
    private static final String LOG_TAG = "CommonFileViewerFragment";
    /**
     * start and onCreateView use the literal "filename", which matches this constant.
     */
    public static final String ARG_FILENAME = "filename";

    /**
     * Set in onCreateView from the arguments; it stays null when the fragment has no arguments.
     */
    private String filePath;

    public CommonFileViewerFragment() {
    }

    @Override
    protected MMZoomFile createFileInfo() {
        // The file is always marked downloaded because the path is already local. For a null or
        // empty path, no name or type is set. Example: "/sdcard/a/Photo.JPG" gives name
        // "Photo.JPG" and type 1.
        MMZoomFile zoomFile = new MMZoomFile();
        zoomFile.setLocalPath(this.filePath);
        zoomFile.setFileDownloaded(true);
        if (this.filePath == null || this.filePath.length() <= 0) {
            return zoomFile;
        }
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
     * Sets up the non-preview layout.
     */
    @Override
    protected void updateViewState(@NonNull MMZoomFile zoomFile) {
        if (this.contentLoadingView != null) {
            this.contentLoadingView.setVisibility(View.GONE);
        }
        if (this.fileInfoView != null) {
            this.fileInfoView.setVisibility(View.VISIBLE);
        }
        // When viewMode is 2, the method shows the toolbar with white back and more icons and the
        // title, calls showPreviewFile, and returns early. This skips the view resets at the end
        // of the method.
        if (this.viewMode == 2) {
            if (this.hintView != null) {
                this.hintView.setVisibility(View.GONE);
            }
            if (this.downloadButton != null) {
                this.downloadButton.setVisibility(this.isButtonVisible ? View.VISIBLE : View.GONE);
            }
            if (this.titleView != null) {
                this.titleView.setText(zoomFile.getFileName());
                this.titleView.setVisibility(View.VISIBLE);
            }
            if (this.backButton != null) {
                this.backButton.setImageDrawable(getResources().getDrawable(R.drawable.zm_ic_btn_back_white));
            }
            if (this.moreButton != null) {
                this.moreButton.setImageDrawable(getResources().getDrawable(R.drawable.zm_ic_btn_more_white));
            }
            setToolbarVisibility(View.VISIBLE);
            showPreviewFile();
            return;
        }
        String localPath = zoomFile.getLocalPath();
        // The non-preview branch is taken if the file isn't downloaded, its name isn't
        // previewable, or the local path is empty. Otherwise the else branch previews the local
        // path directly.
        if (!zoomFile.isFileDownloaded() || !isPreviewable(zoomFile.getFileName()) || StringUtils.isEmptyOrNull(localPath)) {
            if (this.previewLayout != null) {
                this.previewLayout.setVisibility(View.GONE);
            }
            if (this.titleView != null) {
                this.titleView.setText(zoomFile.getFileName());
                this.titleView.setVisibility(View.VISIBLE);
            }
            // Only downloaded files get content-specific handling here. A file that isn't
            // downloaded only has its preview hidden and its title shown.
            if (zoomFile.isFileDownloaded()) {
                ZmMimeTypeUtils.MimeTypeInfo mimeTypeInfo = ZmMimeTypeUtils.getMimeTypeInfo(zoomFile.getFileName());
                // Text files are rendered inline by txtFileReaderView, and the open-with, status,
                // progress and placeholder views are hidden.
                if (mimeTypeInfo != null && mimeTypeInfo.fileType == ZmMimeTypeUtils.TYPE_TEXT) {
                    if (this.txtFileReaderView != null) {
                        this.txtFileReaderView.setTxtFile(zoomFile.getLocalPath());
                        this.txtFileReaderView.setVisibility(View.VISIBLE);
                    }
                    if (this.openWithAppButton != null) {
                        this.openWithAppButton.setVisibility(View.GONE);
                    }
                    if (this.statusTextView != null) {
                        this.statusTextView.setVisibility(View.GONE);
                    }
                    if (this.loadProgressBar != null) {
                        this.loadProgressBar.setVisibility(View.GONE);
                    }
                    if (this.placeholderView != null) {
                        this.placeholderView.setVisibility(View.GONE);
                    }
                } else if (mimeTypeInfo != null && mimeTypeInfo.fileType == ZmMimeTypeUtils.TYPE_GIF && getView() != null) {
                    if (this.hintView != null) {
                        this.hintView.setVisibility(View.GONE);
                    }
                    showView(getView());
                    updateGifView();
                    showPreviewFile();
                } else if (mimeTypeInfo != null && ("image/gif".equals(mimeTypeInfo.mimeType)
                        || "image/png".equals(mimeTypeInfo.mimeType) || "image/jpeg".equals(mimeTypeInfo.mimeType))) {
                    showPreview(zoomFile);
                } else {
                    // For any other type, the user is offered the option to open the file with
                    // another app.
                    if (this.openWithAppButton != null) {
                        this.openWithAppButton.setText(R.string.zm_btn_open_with_app_14906);
                        this.openWithAppButton.setVisibility(View.VISIBLE);
                    }
                    if (this.statusTextView != null) {
                        this.statusTextView.setVisibility(View.INVISIBLE);
                    }
                    if (this.loadProgressBar != null) {
                        this.loadProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } else {
            showPreviewFile(localPath);
            if (this.previewLayout != null) {
                this.previewLayout.setVisibility(View.VISIBLE);
            }
            if (this.openWithAppButton != null) {
                this.openWithAppButton.setVisibility(View.INVISIBLE);
            }
            if (this.titleView != null) {
                this.titleView.setText(zoomFile.getFileName());
                this.titleView.setVisibility(View.VISIBLE);
            }
            if (this.placeholderView != null) {
                this.placeholderView.setVisibility(View.GONE);
            }
            if (this.statusTextView != null) {
                this.statusTextView.setVisibility(View.INVISIBLE);
            }
            if (this.loadProgressBar != null) {
                this.loadProgressBar.setVisibility(View.INVISIBLE);
            }
        }
        // These steps run after every branch except the viewMode 2 path, so they decide the final
        // state of these views. For example, the open-with button ends up visible even in the
        // text-file case that hid it above.
        if (this.moreButton != null) {
            this.moreButton.setVisibility(View.GONE);
        }
        if (this.openWithAppButton != null) {
            this.openWithAppButton.setVisibility(View.VISIBLE);
        }
        if (this.openWithAppButton != null) {
            this.openWithAppButton.setText(R.string.zm_btn_open_with_app_14906);
        }
        if (this.loadProgressBar != null) {
            this.loadProgressBar.setVisibility(View.INVISIBLE);
        }
        if (this.statusTextView != null) {
            this.statusTextView.setText("");
        }
        if (this.actionButton != null) {
            this.actionButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void showPreview(@NonNull MMZoomFile zoomFile) {
        if (this.contentLoadingView != null) {
            this.contentLoadingView.setVisibility(View.VISIBLE);
        }
        if (this.fileInfoView != null) {
            this.fileInfoView.setVisibility(View.GONE);
        }
        if (this.downloadingTextView != null) {
            this.downloadingTextView.setVisibility(zoomFile.isFileDownloading() ? View.VISIBLE : View.GONE);
        }
        if (this.downloadProgressBar != null) {
            this.downloadProgressBar.setVisibility(zoomFile.isFileDownloading() ? View.VISIBLE : View.GONE);
        }
        // Type 5 is what getFileTypeForName assigns to ".gif". If the file at the local path is
        // not sniffed as image/gif, the type becomes 1 so it is decoded as a still image. A null
        // path keeps type 5.
        if (zoomFile.getFileType() == 5) {
            String localPath = zoomFile.getLocalPath();
            if (!(localPath == null || "image/gif".equals(ImageFileUtil.getMimeType(localPath)))) {
                zoomFile.setFileType(1);
            }
        }
        // Types 4 and 1, which getFileTypeForName gives to ".png" and ".jpg"/".jpeg", are decoded
        // into a bitmap for imageView.
        if (zoomFile.getFileType() == 4 || zoomFile.getFileType() == 1) {
            String imagePath;
            if (this.imageView != null && !StringUtils.isEmptyOrNull(zoomFile.getLocalPath())) {
                // If the local file is not a valid image, the picture preview path is decoded
                // instead.
                if (ImageFileUtil.isValidImageFile(zoomFile.getLocalPath())) {
                    imagePath = zoomFile.getLocalPath();
                } else {
                    imagePath = zoomFile.getPicturePreviewPath();
                }
                Bitmap largeImage = BitmapUtils.decodeFile(imagePath, -1, false, false);
                // A failed decode leaves imageView with whatever image it already had.
                if (largeImage != null) {
                    this.imageView.setImage(ImageSource.bitmap(largeImage));
                }
            }
            if (this.gifView != null) {
                this.gifView.setVisibility(View.GONE);
            }
            // Visibility depends only on whether the local file exists on disk, not on whether
            // decoding succeeded.
            if (StringUtils.isEmptyOrNull(zoomFile.getLocalPath()) || !new File(zoomFile.getLocalPath()).exists()) {
                if (this.imageView != null) {
                    this.imageView.setVisibility(View.GONE);
                }
                if (this.noPreviewView != null) {
                    this.noPreviewView.setVisibility(View.VISIBLE);
                }
                if (this.openWithAppButton != null) {
                    this.openWithAppButton.setVisibility(View.GONE);
                }
            } else {
                if (this.noPreviewView != null) {
                    this.noPreviewView.setVisibility(View.GONE);
                }
                if (this.imageView != null) {
                    this.imageView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Every other type goes to gifView. The GIF view is shown only if the local file
            // exists; otherwise the no-preview view appears.
            if (this.imageView != null) {
                this.imageView.setVisibility(View.GONE);
            }
            String localPath = zoomFile.getLocalPath();
            if (this.gifView != null && localPath != null) {
                this.gifView.setGifResourse(localPath);
            }
            boolean gifResourceExists = !StringUtils.isEmptyOrNull(zoomFile.getLocalPath()) && new File(zoomFile.getLocalPath()).exists();
            if (this.gifView != null) {
                this.gifView.setVisibility(gifResourceExists ? View.VISIBLE : View.GONE);
            }
            if (this.noPreviewView != null) {
                this.noPreviewView.setVisibility(gifResourceExists ? View.GONE : View.VISIBLE);
            }
        }
        // The bottom bar is hidden on both the image path and the GIF path.
        if (this.bottomBarView != null) {
            this.bottomBarView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void openWithOtherApp() {
        FragmentActivity activity = getActivity();
        // Without an attached activity or a path, the method only logs and returns.
        if (activity == null || this.filePath == null) {
            ZMLog.e(LOG_TAG, "openWithOtherAPP => error");
            return;
        }
        ZmMimeTypeUtils.openFile(activity, new File(this.filePath));
    }

    // Maps the file name's extension to an MMZoomFile file type.
    private int getFileTypeForName(String filename) {
        // The switch expects the extension with its leading dot and compares it lowercased.
        // Example: "Clip.PNG" gives ".png" and type 4. Unmatched extensions fall through to the
        // video check (3), then the audio check (2), and otherwise return 0. A null extension also
        // returns 0.
        String extName = UriFileUtils.getFileExtension(filename);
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

    @Override
    protected void loadContent() {
        // Files whose type ListUtils reports as previewable are shown with showPreview, and every
        // other file goes through updateViewState.
        MMZoomFile zoomFile = createFileInfo();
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
        // The path is read after super.onCreateView returns, so filePath is still unset while the
        // superclass builds the view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.filePath = arguments.getString("filename");
        }
        return view;
    }

    /**
     * Packs the path under "filename" and shows this fragment through SimpleActivity, so the
     * caller can receive a result under requestCode.
     */
    public static void start(@NonNull ZMActivity activity, @NonNull String filePath, int requestCode) {
        Bundle bundle = BundleUtils.createBundle("filename", filePath);
        SimpleActivity.show(activity, CommonFileViewerFragment.class.getName(), bundle, requestCode, true, 1);
    }
}
