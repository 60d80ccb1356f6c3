package models

/** A community channel; lastReadMessage is the user's last read message in it. */
data class Channel(
    var uuid: String? = null,
    var entityUuid: String? = null,
    var name: String? = null,
    var emoji: String? = null,
    var description: String? = null,
    var type: String? = null,
    var membersCanMessage: Boolean? = null,
    var lastReadMessage: Message? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator<Channel>()
    }
}

/** The community (entity) the channels belong to. */
data class Community(var uuid: String? = null, var name: String? = null, var email: String? = null) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator<Community>()
    }
}

/** The uuids of the users the signed-in user has blocked. */
data class BlockedUserList(var users: ArrayList<String>? = null) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator<BlockedUserList>()
    }
}

data class ChannelsResponse(var channels: List<Channel>? = null)

/** A channel member, as the mention search finds them; role 1 is an instructor. */
data class Member(
    var id: String? = null,
    var username: String? = null,
    var firstName: String? = null,
    var avatarUrl: String? = null,
    var role: Int? = null
)
