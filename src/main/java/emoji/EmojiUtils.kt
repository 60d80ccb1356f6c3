package emoji

import com.vanniktech.emoji.emoji.Emoji
import com.vanniktech.emoji.google.GoogleEmojiProvider

/**
 * Emoji codes as the community stores them: a reaction keeps its emoji as hex code points
 * ("1f44d", several joined by "-"), an HTML entity form "&#x1f44d;" and a shortcode ":+1:".
 */
object EmojiUtils {
    private val emojis: List<Emoji> by lazy {
        GoogleEmojiProvider().categories.flatMap { category ->
            category.emojis.flatMap { listOf(it) + it.variants }
        }
    }

    fun findByUnicode(unicode: String?): Emoji? = emojis.find { it.unicode == unicode }

    fun findByShortCode(shortCode: String?): Emoji? {
        val code = shortCode?.replace(":", "") ?: return null
        return emojis.find { it.shortcodes?.contains(code) == true }
    }

    /** "&#x1f44d;" (or "&#x1f44d-1f3fb;") to the emoji text; other text is kept. */
    fun decodeHtml(html: String): String {
        return Regex("&#x([0-9a-fA-F-]+);").replace(html) { match ->
            match.groupValues[1].split("-").filter { it.isNotEmpty() }
                .joinToString("") { String(Character.toChars(it.toInt(16))) }
        }
    }

    fun getShortCode(unicode: String?): String {
        val emoji = findByUnicode(unicode) ?: findByUnicode(decodeHtml("&#x" + unicode + ";"))
        return ":" + (emoji?.shortcodes?.firstOrNull() ?: "") + ":"
    }

    fun getHtmlCode(unicode: String?): String? {
        if (unicode.isNullOrEmpty()) return null
        return "&#x" + hexCodes(unicode) + ";"
    }

    fun hexCodes(text: String): String {
        return text.codePoints().toArray().joinToString("-") { Integer.toHexString(it) }
    }
}
