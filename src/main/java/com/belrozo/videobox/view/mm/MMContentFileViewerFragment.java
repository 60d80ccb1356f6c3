/*
 * Base fragment for viewing one chat file. onCreateView inflates the screen and binds every view
 * field, then onViewCreated calls loadContent, so loading starts only once those fields exist.
 * Subclasses supply the file through createFileInfo and decide what loading, reloading, previewing
 * and opening in another app do. The back button finishes the host activity and the download
 * button reloads. showAsActivity opens a message's file from its downloaded copy without using any
 * of this fragment's state.
 */
package com.belrozo.videobox.view.mm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belrozo.videobox.view.ZMFileReaderView;
import com.belrozo.videobox.view.ZMGifView;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import us.zoom.proguard.ListUtils;
import us.zoom.proguard.UriFileUtils;
import us.zoom.videomeetings.R;

/**
 * The screen that shows a chat's file: a toolbar with its name, the picture, GIF or text in
 * place when it can be shown, else the file's info with the way to open it in another app.
 * Subclasses say which file (createFileInfo) and how it is shown; the content loads once the
 * views are made.
 */
public abstract class MMContentFileViewerFragment extends Fragment {
    /** 2: the file is shown over a dark toolbar with white buttons. */
    protected int viewMode;
    protected boolean isButtonVisible;
    /**
     * Each view field from here on stays null until onCreateView binds it, so subclasses can rely
     * on them only from onViewCreated onward.
     */
    protected View toolbarView;
    protected TextView titleView;
    protected ImageButton backButton;
    protected ImageButton moreButton;
    protected View contentLoadingView;
    protected TextView downloadingTextView;
    protected ProgressBar downloadProgressBar;
    protected FrameLayout previewLayout;
    protected SubsamplingScaleImageView imageView;
    /**
     * updateGifView checks it for null before use.
     */
    protected ZMGifView gifView;
    protected ZMFileReaderView txtFileReaderView;
    protected View noPreviewView;
    protected View fileInfoView;
    protected View placeholderView;
    protected View hintView;
    protected TextView statusTextView;
    protected ProgressBar loadProgressBar;
    protected Button downloadButton;
    protected Button openWithAppButton;
    protected Button actionButton;
    protected View bottomBarView;

    /**
     * The helpers below call it again each time they need the file. It may return null, and then
     * each of them does nothing.
     */
    protected abstract MMZoomFile createFileInfo();

    /**
     * Run by the download button.
     */
    protected abstract void reloadContent();

    protected abstract void updateViewState(@NonNull MMZoomFile zoomFile);

    /**
     * Receives a file whose local path showPreviewFile has just set.
     */
    protected abstract void showPreview(@NonNull MMZoomFile zoomFile);

    /**
     * Run by the open-with-app button.
     */
    protected abstract void openWithOtherApp();

    /**
     * Run once after the view is created, and again on each refreshContent.
     */
    protected abstract void loadContent();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zm_mm_content_file_viewer, container, false);
        toolbarView = view.findViewById(R.id.toolbar);
        titleView = view.findViewById(R.id.txtTitle);
        backButton = view.findViewById(R.id.btnBack);
        moreButton = view.findViewById(R.id.btnMore);
        contentLoadingView = view.findViewById(R.id.panelLoading);
        downloadingTextView = view.findViewById(R.id.txtDownloading);
        downloadProgressBar = view.findViewById(R.id.downloadProgress);
        previewLayout = view.findViewById(R.id.panelPreview);
        imageView = view.findViewById(R.id.imageView);
        gifView = view.findViewById(R.id.gifView);
        txtFileReaderView = view.findViewById(R.id.txtFileReader);
        noPreviewView = view.findViewById(R.id.txtNoPreview);
        fileInfoView = view.findViewById(R.id.panelFileInfo);
        placeholderView = view.findViewById(R.id.imgFileIcon);
        hintView = view.findViewById(R.id.txtHint);
        statusTextView = view.findViewById(R.id.txtStatus);
        loadProgressBar = view.findViewById(R.id.loadProgress);
        downloadButton = view.findViewById(R.id.btnDownload);
        openWithAppButton = view.findViewById(R.id.btnOpenWithApp);
        actionButton = view.findViewById(R.id.btnAction);
        bottomBarView = view.findViewById(R.id.panelBottomBar);
        // Back closes the whole host activity, not just this fragment.
        backButton.setOnClickListener(v -> requireActivity().finish());
        openWithAppButton.setOnClickListener(v -> openWithOtherApp());
        // Download retries through reloadContent, so what it fetches is up to the subclass.
        downloadButton.setOnClickListener(v -> reloadContent());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts here, after super, so every view field is already bound.
        loadContent();
    }

    /**
     * Repeats the first load. Subclasses can call it to load again after a change.
     */
    protected void refreshContent() {
        loadContent();
    }

    protected void setToolbarVisibility(int visibility) {
        toolbarView.setVisibility(visibility);
    }

    /** Pictures and GIFs are shown in place. */
    protected boolean isPreviewable(String fileName) {
        // With no extension the name is not previewable.
        String ext = UriFileUtils.getFileExtension(fileName);
        if (ext == null) {
            return false;
        }
        // Lower-casing makes the match case-insensitive: an extension of ".JPG" passes, while
        // ".mp4" does not.
        ext = ext.toLowerCase();
        return ext.equals(".gif") || ext.equals(".jpg") || ext.equals(".jpeg") || ext.equals(".png");
    }

    protected void showPreviewFile() {
        MMZoomFile file = createFileInfo();
        if (file != null) {
            // Previews the file from the local path it already has; with no file, nothing happens.
            showPreviewFile(file.getLocalPath());
        }
    }

    protected void showPreviewFile(String localPath) {
        MMZoomFile file = createFileInfo();
        // Previews only when there is a file, a path, and a file type ListUtils marks previewable.
        // The given path replaces the file's own before showPreview sees it.
        if (file != null && localPath != null && ListUtils.isFileTypePreviewable(file.getFileType())) {
            file.setLocalPath(localPath);
            showPreview(file);
        }
    }

    protected void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    protected void updateGifView() {
        MMZoomFile file = createFileInfo();
        // The GIF is shown only from the local copy. With no view, no file or no path, the view is
        // left as it is.
        if (gifView != null && file != null && file.getLocalPath() != null) {
            gifView.setGifResourse(file.getLocalPath());
            gifView.setVisibility(View.VISIBLE);
        }
    }

    /** Opens a file of a chat message: its downloaded copy, in the file viewer. */
    public static void showAsActivity(us.zoom.uicommon.activity.ZMActivity activity, String sessionId, String messageId,
                                      String messageXMPPId, long fileIndex, String fileId, int requestCode) {
        // Walks the messenger, session, message and local path in turn. Any missing step leaves
        // the path null and opens nothing, so a file not yet on the device is not shown.
        com.belrozo.videobox.ptapp.mm.ZoomMessenger messenger = us.zoom.proguard.MessengerProvider.getZoomMessenger();
        com.belrozo.videobox.ptapp.mm.ZoomChatSession session = messenger == null ? null : messenger.getSessionById(sessionId);
        com.belrozo.videobox.ptapp.mm.ZoomMessage message = session == null ? null : session.getMessageById(messageId);
        // fileIndex picks which of the message's files to open.
        String path = message == null ? null : message.getLocalFilePath(fileIndex);
        if (activity != null && path != null) {
            // The request code is passed on so the caller can match the viewer's result.
            CommonFileViewerFragment.start(activity, path, requestCode);
        }
    }
}
