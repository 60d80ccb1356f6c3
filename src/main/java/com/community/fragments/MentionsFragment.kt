/*
 * Drives @-mention autocomplete for the message input owned by the parent MessageFragment, so it
 * must be hosted as that fragment's child because almost every method casts parentFragment to it.
 * Text containing "@" goes to onTextChanged, which starts a view-model search, and results come
 * back asynchronously through onViewStateChanged to fill the adapter and show or hide the parent's
 * mentions layout. Choosing a result in onMentionSelected records the member in mentionMembers,
 * splices the name into the input at mentionStart and rewrites the input as HTML with recognised
 * mentions coloured. getSendMessage and onTextDeleted later match words against that same list, so
 * only mentions picked from the list are ever converted or deleted as a whole.
 */
package com.community.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import app.content.CommunityAnalytics
import app.content.ProgressDialogHelper
import app.content.CommunityTextUtils
import models.Channel
import models.Community
import models.Member
import app.resources.LayoutIds
import base.BaseFragment
import base.MentionsState
import base.MessageViewModel
import base.MessageViewModelFactory
import base.RecentFilesViewState
import app.adapters.MembersAdapter
import databinding.MentionsBinding
import fragments.MessageFragment
import java.net.URLDecoder
import java.net.URLEncoder

class MentionsFragment : BaseFragment<RecentFilesViewState, MessageViewModelFactory, MessageViewModel>() {

    private val tag = "MentionsFragmentNew"
    /**
     * Scoped to the activity, so this fragment and the other fragments of the activity share one
     * MessageViewModel instance.
     */
    override val viewModel: MessageViewModel by activityViewModels()
    lateinit var binding: MentionsBinding
    private var mentionsAdapter: MembersAdapter? = null
    private var entity: Community? = null
    private var channel: Channel? = null
    var mentionInProgress = false
    /**
     * Holds only members picked through onMentionSelected; a name typed by hand is never matched
     * here and stays plain text when sent.
     */
    private var mentionMembers = ArrayList<Member>()
    /**
     * Index in the input where the current "@" query begins, or -1 when no mention is being typed;
     * onMentionSelected cuts the input at this index, so it must be set before a selection
     * arrives.
     */
    var mentionStart = -1
    /**
     * Holds the whole text last passed to onTextChanged if it contained "@", otherwise it is
     * empty; its length decides how much input onMentionSelected replaces.
     */
    private var mentionQuery = ""

    companion object {

        // Set while updateInputText rewrites the input text, cleared shortly after
        private var ignoreTextChange = false

        fun isIgnoreTextChange() = ignoreTextChange

        /**
         * The bundle keys written here are the ones onViewCreated reads back.
         */
        fun newInstance(entity: Community?, channelModel: Channel): MentionsFragment {
            val fragment = MentionsFragment()
            val bundle = Bundle()
            bundle.putParcelable("ENTITY", entity)
            bundle.putParcelable("CHANNEL", channelModel)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun resolveMentionWord(mentionWord: String): String {
        val word =
            if (!(mentionWord.startsWith("&nbsp;"))) {
                // The URL encode and decode round trip replaces one encoded character sequence
                // with a plain space, so that a name joined by a non-plain separator can compare
                // equal to "username firstName".
                URLDecoder.decode(
                    URLEncoder.encode(
                        mentionWord,
                        "utf-8"
                    ).replace("%C2%A0", " "), "utf-8"
                )
            } else mentionWord
        return if (isSpecialMention(mentionWord.trim())) {
            mentionWord.trim()
        } else {
            val finalWord = word.trim().replace("@", "").replace("&nbsp;", " ")
            mentionMembers.find {
                (it.firstName.isNullOrEmpty() && finalWord == it.username) ||
                        finalWord == "${it.username} ${it.firstName}"
            }?.let {
                "<@${it.id}>"
            } ?: "$mentionWord"
        }
    }

    private fun findMemberByWord(mentionWord: String): Member? {
        Log.d(tag, "onTextDeletion: Deleted word :$mentionWord")
        val word = if (!(mentionWord.startsWith("&nbsp;"))) {
            URLDecoder.decode(
                URLEncoder.encode(
                    mentionWord,
                    "utf-8"
                ).replace("%C2%A0", " "), "utf-8"
            )
        } else mentionWord
        return if (isSpecialMention(word.trim())) {
            Member(username = word)
        } else {
            val finalWord = word.trim().replace("@", "").replace("&nbsp;", " ")
            mentionMembers.find {
                (it.firstName.isNullOrEmpty() && finalWord == it.username) ||
                        finalWord == "${it.username} ${it.firstName}"
            }
        }
    }

    private fun getInputWords(): MutableList<String> {
        // Splits on single spaces, so two spaces in a row produce an empty word.
        return ((parentFragment as MessageFragment).binding.edtChat.text.toString().split(" ")).toMutableList()
    }


    private fun showMentionResults(members: List<Member>) {
        mentionsAdapter?.clear()
        val filteredItems = ArrayList<Member>()
        filteredItems.addAll(members)
        if (mentionQuery.contains("@c") && mentionQuery.split(" ").size <= 1) {
            filteredItems.add(0, Member(username = "@channel"))
        } else if (mentionQuery.contains("@h") && mentionQuery.split(" ").size <= 1) {
            filteredItems.add(0, Member(username = "@here"))
        }
        mentionsAdapter?.addAll(filteredItems)
        // Visibility is decided from what the adapter holds after the add, not from members.
        if ((mentionsAdapter?.getMembers()).isNullOrEmpty()) {
            setMentionsVisibility(View.GONE)
        } else {
            setMentionsVisibility(View.VISIBLE)
        }
    }

    private fun setMentionsVisibility(visibility: Int) {
        (parentFragment as MessageFragment).binding.frameMentions.visibility = visibility
    }

    /**
     * Rebuilds the input from words, wraps each recognised mention in a font tag, sets the text with
     * only those tags parsed as HTML and then places the cursor. ignoreTextChange stays true for 100 ms after
     * setText, so a text watcher that checks isIgnoreTextChange can skip this programmatic change.
     */
    private fun updateInputText(
        lastInputWords: List<String>,
        lastCursorPos: Int? = null,
        isSelection: Boolean? = false
    ) {
        Log.d(tag, "lastInputWords updated: $lastInputWords")
        val finalWords = arrayListOf<String>()
        finalWords.addAll(lastInputWords)
        finalWords.forEachIndexed { index, it ->
            if (it.contains("@")) {
                if (isSpecialMention(it) || findMemberByWord(it) != null) {
                    finalWords[index] = "<font color='#6A82E3'>$it</font>"
                }
            }

        }
        val finalText = joinWords(finalWords)
        Log.d(tag, "finalText: $finalText")
        val inputText = SpannableStringBuilder()
        finalWords.forEachIndexed { index, it ->
            if (index > 0) inputText.append(" ")
            inputText.append(
                if (it != lastInputWords[index]) HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT) else it
            )
        }
        ignoreTextChange = true
        (parentFragment as MessageFragment).binding.edtChat.setText(
            inputText
        )
        Log.d(
            tag, "finalText input: ${
                (parentFragment as MessageFragment).binding.edtChat.text
            }"
        )
        val inputLength =
            (parentFragment as MessageFragment).binding.edtChat.text?.length ?: 0
        // Puts the cursor after the inserted name. For example, with mentionStart 6, username
        // "jdoe" and firstName "Jane", the text "@jdoe Jane " is 11 characters long, so the cursor
        // goes to 17, clamped to the input length.
        if (isSelection == true && mentionMembers.isNotEmpty()) {
            var mentionName = mentionMembers.last().username
            mentionName = mentionName?.replaceFirst("@", "")
            mentionName += " "
            mentionName += if (mentionMembers.last().firstName.isNullOrEmpty()) {
                ""
            } else {
                mentionMembers.last().firstName + " "
            }
            val cursorPos = mentionStart + "@$mentionName".length
            val selection = if (cursorPos <= inputLength) cursorPos else inputLength
            (parentFragment as MessageFragment).binding.edtChat.setSelection(selection)
        } else {
            // Keeps the caller's cursor if it still fits the new text; otherwise, or when it is
            // null, the cursor goes to the end.
            val cursorPos =
                if (lastCursorPos != null && lastCursorPos <= inputLength) lastCursorPos else inputLength
            (parentFragment as MessageFragment).binding.edtChat.setSelection(cursorPos)
        }
        Handler(Looper.getMainLooper()).postDelayed({
            ignoreTextChange = false
        }, 100)
    }

    fun onTextChanged(text: String) {
        mentionQuery = ""
        if (text.contains("@")) {
            mentionQuery = text
            viewModel.search(
                MessageViewModelFactory.SearchIntent(
                    entity?.uuid,
                    channel?.uuid,
                    mentionQuery.replaceFirst("@", "")
                )
            )
        }
        if (mentionQuery.isEmpty()) {
            mentionsAdapter?.clear()
        }
    }

    /**
     * After this call, getSendMessage no longer converts mentions picked earlier.
     */
    fun clearMentions() {
        mentionMembers.clear()
        mentionsAdapter?.clear()
    }

    /**
     * Returns the same list object that resolution uses, not a copy.
     */
    fun getMentionMembers(): ArrayList<Member> {
        return mentionMembers
    }

    fun getSendMessage(): String {
        val wordsArr = getInputWords()
        Log.d(tag, "wordsArr: ${wordsArr.size}$wordsArr")
        for (i in wordsArr.indices) {
            val it = wordsArr[i]
            if (it.contains("@")) {
                Log.d(tag, "getSendMessage: mentions : $it")
                wordsArr[i] = resolveMentionWord(it)
            }
        }
        val finalWords = arrayListOf<String>()
        finalWords.addAll(wordsArr)
        val finalText = joinWords(finalWords)
        Log.d(tag, "getSendMessage: $finalText")
        return finalText
    }

    fun joinWords(finalWords: ArrayList<String>): String {
        return finalWords.joinToString(" ")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is inflated first, so the view returned is the binding root.
        binding = DataBindingUtil.inflate(inflater, LayoutIds.fragment_mentions, container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The entity may be null, in which case searches send a null entity id.
        channel = arguments?.getParcelable("CHANNEL")
        entity = arguments?.getParcelable("ENTITY")
        setupAdapter()
    }

    fun setupAdapter() {
        mentionsAdapter = MembersAdapter(
            requireActivity() as AppCompatActivity,
            parentFragment as MessageFragment,
            arrayListOf()
        )
        // The adapter starts empty and is filled only by showMentionResults.
        binding.mentionsList.adapter = mentionsAdapter
    }

    fun isSpecialMention(member: String?): Boolean {
        return member != null && (member.startsWith("@channel") || member.startsWith("@here"))
    }

    fun onMentionSelected(member: Member) {
        val channel = (parentFragment as MessageFragment).channel
        val replyMessage = (parentFragment as MessageFragment).replyToMessage
        val id = replyMessage?.uuid
        val userId = member.id
        // The analytics profile is "channel" or "here" for special mentions, "is_instructor" for
        // role 1 and "is_member" otherwise.
        val profile =
            if (isSpecialMention(member.username)) {
                member.username?.replace("@", "")
            } else {
                if (member.role == 1) "is_instructor" else "is_member"
            }
        CommunityAnalytics.trackMention(channel, id, profile, userId)
        val mentionsAdapter = binding.mentionsList.adapter as MembersAdapter
        mentionsAdapter.clear()
        mentionMembers.add(member)
        var newWord =
            if (isSpecialMention(member.username)) {
                "${member.username}"
            } else {
                "@${(CommunityTextUtils.displayName(member)).replace(" ", "&nbsp;")}"
            }
        newWord += " "
        val input =
            (parentFragment as MessageFragment).binding.edtChat.text.toString()
        Log.d(tag, "onMentionSelected: newWord : $newWord")
        // Replaces the typed query with the chosen name. For example, with input "hi @jo",
        // mentionStart 3 and query "@jo", part1 is "hi " and part2 is empty.
        val part1 = input.substring(
            0,
            mentionStart
        )
        val part2 = input.substring(
            mentionStart + mentionQuery.length,
            input.length
        )
        val finalInput = part1 + newWord + part2
        Log.d(tag, "onMentionSelected: finalInput : $finalInput")
        // The trailing space added to newWord leaves an empty last word, which becomes the space
        // the cursor lands after.
        val wordsArr = finalInput.split(" ").toMutableList()
        Log.d(tag, "wordsArr: ${wordsArr.size}$wordsArr")
        updateInputText(wordsArr, null, true)
        // Resets the state so that the next "@" starts a new mention.
        mentionInProgress = false
        mentionStart = -1
        setMentionsVisibility(View.GONE)
    }

    /**
     * When the cursor is at the end of the input and the last word resolves to a member, the whole
     * mention is dropped in one step and the cursor goes to the end. In every other case the text
     * is left alone.
     */
    fun onTextDeleted(cursorPosition: Int) {
        Log.d(tag, "onTextDeletion: $cursorPosition")
        val wordsArr = getInputWords()
        var lastCursorPos: Int? = cursorPosition
        var updateText = false
        if (cursorPosition == (parentFragment as MessageFragment).binding.edtChat.text?.length && wordsArr.isNotEmpty() && wordsArr.last()
                .contains("@")
        ) {
            val member = findMemberByWord(wordsArr.last())
            if (member != null) {
                wordsArr.removeAt(wordsArr.size - 1)
                mentionsAdapter?.clear()
                lastCursorPos = null
                updateText = true
            }
        }
        Log.d(tag, "wordsArr: ${wordsArr.size}$wordsArr")
        if (updateText) updateInputText(wordsArr, lastCursorPos)
    }

    /**
     * A LoadedState that arrives after the query was emptied only clears the list, which keeps
     * stale results from showing. Any state other than loaded or error is ignored.
     */
    override fun render(viewState: RecentFilesViewState) {
        when (val mentionsState = viewState.mentionsState) {
            is MentionsState.LoadedState -> {
                ProgressDialogHelper.dismiss()
                mentionsState.members?.let { members ->
                    if (mentionQuery.isNotEmpty()) {
                        showMentionResults(members)
                    } else {
                        mentionsAdapter?.clear()
                    }
                }
                // This is the same adapter object that setupAdapter created, read back through the
                // list view.
                val mentionsAdapter = binding.mentionsList.adapter as MembersAdapter
                if (!(mentionsAdapter.getMembers()).isNullOrEmpty()) {
                    setMentionsVisibility(View.VISIBLE)
                } else {
                    setMentionsVisibility(View.GONE)
                }
            }

            is MentionsState.ErrorState -> {
                setMentionsVisibility(View.GONE)
            }
            else -> {
            }
        }
    }
}
