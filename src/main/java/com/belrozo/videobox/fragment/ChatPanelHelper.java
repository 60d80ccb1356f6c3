package com.belrozo.videobox.fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * The open chat input panels by their session key, and the drafts kept for chats: a draft handed
 * to a chat whose panel is open goes to it at once, else it waits for the panel's restoreDraft.
 */
final class ChatPanelHelper {
    interface ChatPanelCallback {
        void onDraft(String sessionId, String requestId, Object draft);
    }

    private static final Map<String, ChatPanelCallback> panels = new HashMap<>();
    private static final Map<String, Object> drafts = new HashMap<>();

    private ChatPanelHelper() {
    }

    static void register(String sessionKey, ChatPanelCallback callback) {
        panels.put(sessionKey, callback);
    }

    static void unregister(String sessionKey, ChatPanelCallback callback) {
        if (panels.get(sessionKey) == callback) {
            panels.remove(sessionKey);
        }
    }

    /** Keeps the draft for the chat's next panel. */
    static void saveDraft(String sessionKey, String sessionId, Object draft) {
        drafts.put(sessionKey, draft);
    }

    /** Hands a draft (e.g. files shared into the chat) to the chat's open panel, or keeps it. */
    static void deliverDraft(String sessionKey, String sessionId, Object draft) {
        ChatPanelCallback callback = panels.get(sessionKey);
        if (callback != null) {
            callback.onDraft(sessionId, null, draft);
        } else {
            drafts.put(sessionKey, draft);
        }
    }

    static Object takeDraft(String sessionKey) {
        return drafts.remove(sessionKey);
    }
}
