/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * the hub that hands each engine callback to every registered listener.
 */
package com.belrozo.videobox.ptapp;

import java.util.ArrayList;
import java.util.List;

public class ZoomMessengerUIListenerMgr implements IZoomMessengerUIListener {
    private static final ZoomMessengerUIListenerMgr instance = new ZoomMessengerUIListenerMgr();
    private final List<IZoomMessengerUIListener> listeners = new ArrayList<>();

    public static ZoomMessengerUIListenerMgr getInstance() {
        return instance;
    }

    public void addListener(IZoomMessengerUIListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(IZoomMessengerUIListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void Indicate_FetchChatClassificationsResult(IMProtos.ChatClassificationListInfo info) {
        for (IZoomMessengerUIListener listener : new ArrayList<>(listeners)) {
            listener.Indicate_FetchChatClassificationsResult(info);
        }
    }

    /** The messenger's connection: 1 connected (the stand-in is always connected), 2 connecting. */
    public int getConnectionStatus() {
        return 1;
    }

    @Override
    public void onConfirmFileDownloaded(String sessionId, String messageId, long size, int result) {
        for (IZoomMessengerUIListener listener : new ArrayList<>(listeners)) {
            listener.onConfirmFileDownloaded(sessionId, messageId, size, result);
        }
    }

    @Override
    public void Indicate_QueryPinMessageHistory(String queryId, int result, String sessionID,
                                                List<IMProtos.PinMessageInfo> pinMsgList, long offset) {
        for (IZoomMessengerUIListener listener : new ArrayList<>(listeners)) {
            listener.Indicate_QueryPinMessageHistory(queryId, result, sessionID, pinMsgList, offset);
        }
    }

    @Override
    public void Indicate_TopPinMessage(IMProtos.PinMessageCallBackInfo info, String pbxRawMessage) {
        for (IZoomMessengerUIListener listener : new ArrayList<>(listeners)) {
            listener.Indicate_TopPinMessage(info, pbxRawMessage);
        }
    }

    @Override
    public void Indicate_UnTopPinMessage(IMProtos.PinMessageCallBackInfo info, String pbxRawMessage) {
        for (IZoomMessengerUIListener listener : new ArrayList<>(listeners)) {
            listener.Indicate_UnTopPinMessage(info, pbxRawMessage);
        }
    }

    @Override
    public void Indicate_RemovePinMessage(IMProtos.PinMessageCallBackInfo info, String pbxRawMessage) {
        for (IZoomMessengerUIListener listener : new ArrayList<>(listeners)) {
            listener.Indicate_RemovePinMessage(info, pbxRawMessage);
        }
    }
}
