package com.belrozo.videobox.viewmodel;

import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

import us.zoom.proguard.MessengerProvider;

/** What a chat screen may send as files: pictures, and whether files go to a third-party storage. */
public class MMThreadsFragmentViewModel {
    /** Pictures may be sent while the account lets members send files. */
    public boolean isSendPhotoAllowed() {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        return messenger != null && messenger.imChatGetOption() != 2;
    }

    /** Files of the chat go to a third-party storage (types other than the chat's own). */
    public boolean isFileIntegrationEnabled(String sessionId) {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        return messenger != null && sessionId != null && messenger.groupFileStorageType(sessionId) != 0;
    }
}
