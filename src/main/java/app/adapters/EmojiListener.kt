package app.adapters

/** Picks from the quick reactions: one emoji, or the full picker. */
interface EmojiListener {
    fun onMoreClick()

    fun onEmojiClick(unicode: String)
}
