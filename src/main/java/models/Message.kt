package models

data class Author(
    var uuid: String? = null,
    var name: String? = null,
    var avatarUrl: String? = null,
    var role: Int? = null,
    var userType: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var headline: String? = null,
    var joinedAt: String? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator<Author>()
    }
}

data class ChannelSettings(var membersCanMessage: Boolean? = null)

data class MessageMetadata(var channelSettings: ChannelSettings? = null)

/**
 * A channel message or thread reply. The list also holds rows that are not messages: a date
 * separator (only createdAt set), the new-channel placeholder and the notification nudge.
 */
data class Message(
    var uuid: String? = null,
    var text: String? = null,
    var title: String? = null,
    var createdAt: String? = null,
    var author: Author? = null,
    var channel: Channel? = null,
    var parentUuid: String? = null,
    var replyCount: Int? = null,
    var lastReplyAuthor: Author? = null,
    var isRepliesEnabled: Boolean? = null,
    var reactions: ArrayList<Reaction>? = null,
    var assets: ArrayList<Asset>? = null,
    var linkPreviews: ArrayList<LinkPreview>? = null,
    var mentions: List<Member>? = null,
    var metadata: MessageMetadata? = null,
    var isDeleted: Boolean = false,
    var isBlocked: Boolean = false,
    var isPlaceholder: Boolean = false,
    var isNotificationNudge: Boolean = false,
    var isNotificationEnabled: Boolean = false,
    var isReactionsExpanded: Boolean = false,
    var isHighlighted: Boolean = false
) : JsonParcelable() {
    val isDateSeparator: Boolean
        get() = uuid == null && createdAt != null && !isPlaceholder && !isNotificationNudge

    companion object {
        @JvmField
        val CREATOR = jsonCreator<Message>()
    }
}

/** A page of messages (or of a thread's replies, with its parent). */
data class MessagesResponse(
    var messages: List<Message>? = null,
    var total: Int? = null,
    var parentMessage: Message? = null
)

/** A socket message event: the message and its channel. */
data class MessagePage(var message: Message? = null, var channel: Channel? = null)

/** groupKey ("emojiName^^^unicode") and userNames are set on the rows that stand for a group of reactions. */
data class Reaction(
    var uuid: String? = null,
    var emojiName: String? = null,
    var unicode: String? = null,
    var shortCode: String? = null,
    var messageUuid: String? = null,
    var author: Author? = null,
    var isRemoved: Boolean = false,
    var groupKey: String? = null,
    var userNames: String? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator<Reaction>()
    }
}

data class MessageDeleted(var messageUuid: String? = null, var isPermanent: Boolean = false)

data class ReplyToggled(var messageUuid: String? = null, var enabled: Boolean? = null)

data class BlockUnBlockUser(var message: Message? = null, var isBlocked: Boolean? = null)

data class BlockedUserEvent(var user: Author? = null)

data class Suggestions(var list: List<String>? = null)

/** One row of a channel's member list; a row with no author is the list's loader row. */
data class MemberDetails(var author: Author? = null)
