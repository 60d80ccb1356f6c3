package base

import models.LinkPreviewRequest

/** The chat screen's requests to its view model. */
sealed class MessageEvent {
    class GetChannel(val entityUuid: String?, val channelUuid: String?) : MessageEvent()
    class GetMessages(val entityUuid: String?, val channelUuid: String?, val before: String?) : MessageEvent()
    class GetReplies(
        val entityUuid: String?,
        val channelUuid: String?,
        val parentUuid: String?,
        val before: String?,
        val limit: Long?
    ) : MessageEvent()
    class GetSuggestions(val entityUuid: String?, val type: String?, val channelUuid: String?) : MessageEvent()
    class GetLinkPreview(val request: LinkPreviewRequest) : MessageEvent()
}

/** The channel list's and mention search's requests to the view model. */
sealed class MessageViewModelFactory {
    /** Starts the community session: loads the user's blocked list. */
    object Init : MessageViewModelFactory()
    /** Loads the channels of the user with this email. */
    class SetChannel(val email: String?) : MessageViewModelFactory()
    class SearchIntent(val entityId: String?, val channelId: String?, val query: String) : MessageViewModelFactory()
    /** Loads the files shared in a channel. */
    class Load(val channelId: String?) : MessageViewModelFactory()
    /** Loads the members of a channel. */
    class LoadMembers(val channelId: String?) : MessageViewModelFactory()
}
