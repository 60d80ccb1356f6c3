/*
 * Turns each request from MessageEvent or MessageViewModelFactory into one asynchronous Retrofit
 * call and publishes its outcome on states. dispatch and processEvent choose the endpoint and the
 * pair of states to publish. call enqueues the request and, on the main thread, sets either the
 * success state built from the body or the fixed failure state. Both state kinds share the one
 * stream, typed Any, so an observer must check which class it got and which of its fields is set.
 * Requests may overlap, and their answers are published in the order they arrive.
 */
package base

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import models.Channel
import models.LinkPreviewResponse
import network.ApiClient
import network.ApiService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Runs the community screens' requests against the community API and publishes each answer as a
 * state (MessageViewState for the chat, RecentFilesViewState for the channel list and mentions).
 */
class MessageViewModel : ViewModel() {
    /**
     * LiveData keeps only the latest value, so an observer that is inactive while several answers
     * land sees just the last one.
     */
    private val mutableStates = MutableLiveData<Any>()
    val states: LiveData<Any> = mutableStates

    /**
     * LiveData.setValue must run on the main thread, so every state is posted through this
     * handler.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * The client is built on first use, so a view model that never sends a request never creates
     * it.
     */
    private val api: ApiService by lazy { ApiClient.getClient(false).create(ApiService::class.java) }

    /**
     * A non-2xx answer and a transport error (onFailure) both publish failure. A 2xx answer passes
     * its body, which can be null, to success.
     */
    private fun <T> call(call: Call<T>, success: (T?) -> Any, failure: Any) {
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val state = if (response.isSuccessful) success(response.body()) else failure
                main.post { mutableStates.value = state }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                main.post { mutableStates.value = failure }
            }
        })
    }

    /**
     * Each branch sets exactly one field of RecentFilesViewState and leaves the others null.
     * recentFiles stays at its default Loading except in the Load branch.
     */
    fun dispatch(intent: MessageViewModelFactory) {
        when (intent) {
            is MessageViewModelFactory.Init -> call(
                api.getBlockedUsers(),
                { RecentFilesViewState(channelEvent = ChannelEvent.Selected(it)) },
                RecentFilesViewState(channelsEvent = ChannelsEvent.Failure)
            )
            is MessageViewModelFactory.SetChannel -> call(
                api.getChannels(intent.email),
                { RecentFilesViewState(channelsEvent = ChannelsEvent.Success(it)) },
                RecentFilesViewState(channelsEvent = ChannelsEvent.Failure)
            )
            is MessageViewModelFactory.SearchIntent -> search(intent)
            is MessageViewModelFactory.LoadMembers -> call(
                api.searchMembers(intent.channelId, ""),
                { RecentFilesViewState(event = ViewEvent.Success(it)) },
                RecentFilesViewState(event = ViewEvent.Failure)
            )
            is MessageViewModelFactory.Load -> call(
                api.getFiles(intent.channelId),
                { RecentFilesViewState(recentFiles = RecentFilesContent.Success(it)) },
                RecentFilesViewState(recentFiles = RecentFilesContent.Error)
            )
        }
    }

    /**
     * This is also reached through dispatch. Its answers go to mentionsState, which keeps them
     * apart from the member list that LoadMembers fetches from the same endpoint with an empty
     * query.
     */
    fun search(intent: MessageViewModelFactory.SearchIntent) {
        call(
            api.searchMembers(intent.channelId, intent.query),
            { RecentFilesViewState(mentionsState = MentionsState.LoadedState(it)) },
            RecentFilesViewState(mentionsState = MentionsState.ErrorState)
        )
    }

    /**
     * This is the chat's counterpart of dispatch: each answer fills one field of MessageViewState
     * and leaves the others null. For link previews the URLs are sent as one space-joined string,
     * so [a, b] becomes "a b", and only the links of the response are kept.
     */
    fun processEvent(event: MessageEvent) {
        when (event) {
            is MessageEvent.GetChannel -> call(
                api.getChannel(event.channelUuid),
                { MessageViewState(channelState = ChannelState.Success(it as Channel?)) },
                MessageViewState(channelState = ChannelState.Error)
            )
            is MessageEvent.GetMessages -> call(
                api.getMessages(event.channelUuid, event.before),
                { MessageViewState(messagesState = MessagesState.Success(it)) },
                MessageViewState(messagesState = MessagesState.Error)
            )
            is MessageEvent.GetReplies -> call(
                api.getReplies(event.parentUuid, event.before, event.limit),
                { MessageViewState(repliesState = RepliesState.Success(it)) },
                MessageViewState(repliesState = RepliesState.Error)
            )
            is MessageEvent.GetSuggestions -> call(
                api.getSuggestions(event.channelUuid, event.type),
                { MessageViewState(suggestionsState = SuggestionsState.Success(it)) },
                MessageViewState(suggestionsState = SuggestionsState.Error)
            )
            is MessageEvent.GetLinkPreview -> call(
                api.getLinkPreviews(event.request.urls.joinToString(" ")),
                { MessageViewState(linkPreviewState = LinkPreviewState.Success((it as LinkPreviewResponse?)?.links)) },
                MessageViewState(linkPreviewState = LinkPreviewState.Error)
            )
        }
    }
}
