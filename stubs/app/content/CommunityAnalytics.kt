/*
 * Stand-in for the community screens' analytics sink: each event is logged.
 */
package app.content

import android.util.Log
import models.Channel

/**
 * Each call writes one debug log line: the event name, then its values joined by commas. A channel
 * appears as its uuid, and copied text only as its length.
 */
object CommunityAnalytics {
    private fun log(event: String, vararg values: Any?) {
        Log.d("CommunityAnalytics", event + " " + values.joinToString())
    }

    fun logPlaybackDuration(seconds: Int) = log("playback", seconds)

    fun logPlaybackStop() = log("playback_stop")

    fun logEvent(event: String) = log(event)

    fun logMediaOpened(channel: Channel?, quotedId: String?, mediaType: String?, messageId: String?, source: String?) =
        log("media_opened", channel?.uuid, quotedId, mediaType, messageId, source)

    fun trackMention(channel: Channel?, replyId: String?, profile: String?, userId: String?) =
        log("mention", channel?.uuid, replyId, profile, userId)

    fun trackMessageCopied(channel: Channel?, quotedMessageId: String?, messageId: String?, messageText: String) =
        log("message_copied", channel?.uuid, quotedMessageId, messageId, messageText.length)

    fun trackMessageReported(messageId: String?) = log("message_reported", messageId)

    fun trackUserBlocked(messageId: String?, creatorId: String?, name: String) = log("user_blocked", messageId, creatorId, name)

    fun logEvent(channel: Channel?, courseId: String?, courseName: String?, source: String?, messageUuid: String?) =
        log("member_profile_opened", channel?.uuid, courseId, courseName, source, messageUuid)
}
