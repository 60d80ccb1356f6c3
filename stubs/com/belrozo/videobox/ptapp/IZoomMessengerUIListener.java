/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * the callbacks through which the engine answers the UI's requests.
 */
package com.belrozo.videobox.ptapp;

public interface IZoomMessengerUIListener {
    void Indicate_FetchChatClassificationsResult(IMProtos.ChatClassificationListInfo info);
}
