/*
 * Declares the states the view model publishes. MessageViewState and RecentFilesViewState are
 * containers in which every field is null, or Loading for recentFiles, except the one part an
 * answer changed. A screen therefore updates only the parts whose field is set. Each part is a
 * sealed class with a success case that carries the possibly null response body, plus failure and
 * loading cases, so a when over it can be exhaustive.
 */
package base

import models.BlockedUserList
import models.Channel
import models.ChannelsResponse
import models.FilesResponse
import models.LinkPreview
import models.Member
import models.MessagesResponse
import models.Suggestions

/** What the chat screen shows; each state carries the one part that changed. */
data class MessageViewState(
    val suggestionsState: SuggestionsState? = null,
    val linkPreviewState: LinkPreviewState? = null,
    val channelState: ChannelState? = null,
    val messagesState: MessagesState? = null,
    val repliesState: RepliesState? = null
)

/** What the channel list and mention search show. */
data class RecentFilesViewState(
    val channelEvent: ChannelEvent? = null,
    val channelsEvent: ChannelsEvent? = null,
    val mentionsState: MentionsState? = null,
    val recentFiles: RecentFilesContent = RecentFilesContent.Loading,
    val event: ViewEvent? = null
)

/** A channel member list's load. */
sealed class ViewEvent {
    /**
     * This carries the members from a LoadMembers answer. A null body gives Success with null, not
     * Failure.
     */
    class Success(val members: List<Member>?) : ViewEvent()
    object Failure : ViewEvent()
    object Loading : ViewEvent()
}

sealed class SuggestionsState {
    class Success(val suggestions: Suggestions?) : SuggestionsState()
    object Error : SuggestionsState()
    object Loading : SuggestionsState()
}

sealed class LinkPreviewState {
    class Success(val links: ArrayList<LinkPreview>?) : LinkPreviewState()
    object Error : LinkPreviewState()
    object Loading : LinkPreviewState()
}

sealed class ChannelState {
    class Success(val channel: Channel?) : ChannelState()
    object Error : ChannelState()
    object Loading : ChannelState()
}

sealed class MessagesState {
    class Success(val response: MessagesResponse?) : MessagesState()
    object Error : MessagesState()
    object Loading : MessagesState()
}

sealed class RepliesState {
    class Success(val response: MessagesResponse?) : RepliesState()
    object Error : RepliesState()
    object Loading : RepliesState()
}

sealed class ChannelEvent {
    /**
     * Selected carries the blocked-user list that the Init request loads.
     */
    class Selected(val value: BlockedUserList?) : ChannelEvent()
    object Cleared : ChannelEvent()
    object Loading : ChannelEvent()
}

sealed class ChannelsEvent {
    class Success(val response: ChannelsResponse?) : ChannelsEvent()
    object Loading : ChannelsEvent()
    object Failure : ChannelsEvent()
}

sealed class MentionsState {
    /**
     * These are the results of a mention search, kept apart from ViewEvent although both come from
     * the same member search.
     */
    class LoadedState(val members: List<Member>?) : MentionsState()
    object ErrorState : MentionsState()
    object LoadingState : MentionsState()
}

sealed class RecentFilesContent {
    /**
     * This is the only case set by a Load answer; a RecentFilesViewState built for any other
     * answer carries Loading here.
     */
    class Success(val response: FilesResponse?) : RecentFilesContent()
    object Error : RecentFilesContent()
    object Loading : RecentFilesContent()
}
