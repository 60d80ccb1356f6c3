/*
 * Stand-in for the community's analytics sink: each event is logged.
 */
package utils

import android.util.Log
import models.Channel

object AnalyticsHelper {
    private fun log(event: String, vararg values: Any?) {
        Log.d("AnalyticsHelper", event + " " + values.joinToString())
    }

    fun trackAttachClicked() = log("attach_clicked")

    fun trackMessageSent(channel: Channel?, category: String?, parentUuid: String?, wordCount: Int, mentionCount: Int) =
        log("message_sent", channel?.uuid, category, parentUuid, wordCount, mentionCount)

    fun trackVoiceNote(action: String) = log("voice_note", action)

    fun trackAttachmentUploaded(channel: Channel?, parentUuid: String?, sizeBytes: Long, fileType: String?) =
        log("attachment_uploaded", channel?.uuid, parentUuid, sizeBytes, fileType)

    fun trackLoadMoreMessages(channel: Channel?, firstMessageDate: String?, lastMessageDate: String?) =
        log("load_more_messages", channel?.uuid, firstMessageDate, lastMessageDate)

    fun trackReaction(
        channel: Channel?,
        hex: String?,
        parentUuid: String?,
        messageUuid: String?,
        shortCode: String,
        source: String,
        action: String
    ) = log("reaction", channel?.uuid, hex, parentUuid, messageUuid, shortCode, source, action)

    fun trackRepliesOpened(channel: Channel?, parentUuid: String?, label: String?) =
        log("replies_opened", channel?.uuid, parentUuid, label)

    fun trackRepliesClosed(channel: Channel?, parentUuid: String?, count: Int) =
        log("replies_closed", channel?.uuid, parentUuid, count)
}
