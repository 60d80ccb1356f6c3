/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * the callbacks through which the engine answers the UI's requests.
 */
package com.belrozo.videobox.ptapp;

public interface IZoomMessengerUIListener {
    void Indicate_FetchChatClassificationsResult(IMProtos.ChatClassificationListInfo info);

    default void E2E_MessageStateUpdate(String sessionID, String msgID, int e2eSessionState) {
    }

    default void indicate_BuddyBlockedByIB(java.util.List<String> buddies) {
    }

    default boolean onIndicateMessageReceived(String sessionId, String guid, String messageID) {
        return false;
    }

    /** A message's file finished downloading; result 0 on success. */
    default void onConfirmFileDownloaded(String sessionId, String messageId, long size, int result) {
    }

    default void onConfirmPreviewPicFileDownloaded(String sessionId, String messageId, long size, int result) {
    }

    default void Indicate_BuddyPresenceChanged(String buddy) {
    }

    default void Indicate_GetContactsPresence(java.util.List<String> buddies, java.util.List<String> ids) {
    }

    default void Indicate_OnlineBuddies(java.util.List<String> buddyIds) {
    }

    default void onIndicateInfoUpdatedWithJID(String buddyJid) {
    }

    default void Indicate_RevokeMessageResult(String reqId, String sessionId, String senderId, String msgId,
                                              long serverTime, long timeStamp, boolean result, java.util.List<String> error) {
    }

    default void Indicate_FileMessageDeleted(String sessionId, String msgId) {
    }

    default void Indicate_EditMessageResultIml(String sessionId, String reqId, String newMsgId, long result,
                                               long editTimes, boolean isCommentThread) {
    }

    default void Indicate_FileActionStatus(int status, String errorCode, String reason, String fileId,
                                           String sessionID, String pbxRawMessage) {
    }

    /** A page of a chat's pinned history; offset is where the next page starts, 0 when none is left. */
    default void Indicate_QueryPinMessageHistory(String queryId, int result, String sessionID,
                                                 java.util.List<IMProtos.PinMessageInfo> pinMsgList, long offset) {
    }

    default void Indicate_TopPinMessage(IMProtos.PinMessageCallBackInfo info, String pbxRawMessage) {
    }

    default void Indicate_UnTopPinMessage(IMProtos.PinMessageCallBackInfo info, String pbxRawMessage) {
    }

    default void Indicate_RemovePinMessage(IMProtos.PinMessageCallBackInfo info, String pbxRawMessage) {
    }
}
