/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * a listener that ignores every callback, for screens to override the ones they need.
 */
package com.belrozo.videobox.ptapp;

public class SimpleZoomMessengerUIListener implements IZoomMessengerUIListener {
    @Override
    public void Indicate_FetchChatClassificationsResult(IMProtos.ChatClassificationListInfo info) {
    }
}
