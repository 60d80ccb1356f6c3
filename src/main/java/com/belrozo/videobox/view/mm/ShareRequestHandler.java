package com.belrozo.videobox.view.mm;

import android.view.View;

import androidx.fragment.app.Fragment;

import us.zoom.proguard.ShareRequest;

/** A share a message asks for; the chats here carry none to act on. */
public final class ShareRequestHandler {
    private ShareRequestHandler() {
    }

    public static void handle(Fragment fragment, View view, MMMessageItem item, ShareRequest request) {
    }
}
