package app.content

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentActivity
import java.io.File
import models.Author
import models.Member
import utils.showToast

/** Text shown by the community screens: names, sizes and durations. */
object CommunityTextUtils {

    fun displayName(member: Member): String =
        listOfNotNull(member.username, member.firstName).filter { it.isNotEmpty() }.joinToString(" ")

    fun formatFileSize(size: Long): String? {
        if (size <= 0) return null
        val kb = size / 1024.0
        return if (kb < 1024) String.format("%.1f KB", kb) else String.format("%.1f MB", kb / 1024)
    }

    fun extractFileName(path: String?): String = path?.substringAfterLast('/') ?: ""

    /** The thumbnail made earlier for a video of this file name, if any. */
    fun resolveDisplayName(activity: AppCompatActivity, fileName: String): String? {
        val thumbnail = File(activity.cacheDir, "thumb_$fileName.jpg")
        return if (thumbnail.exists()) thumbnail.path else null
    }

    fun getDisplayName(author: Author?): String = author?.name ?: ""

    fun getPlainText(text: String): String = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT).toString()

    fun copyToClipboard(activity: FragmentActivity, text: String) {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("message", text))
        showToast(activity, "Copied")
    }

    /** An ISO date (yyyy-MM-dd...) as "d MMM yyyy"; other text is shown as it is. */
    fun formatDate(date: String): String = try {
        java.text.SimpleDateFormat("d MMM yyyy", java.util.Locale.US)
            .format(java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).parse(date.take(10))!!)
    } catch (e: Exception) {
        date
    }

    /** A message's time of day, as its row shows it. */
    fun formatTime(createdAt: String): String {
        val date = time.Timestamp.parse(createdAt) ?: return ""
        return java.text.SimpleDateFormat("h:mm a", java.util.Locale.getDefault()).format(date)
    }
}
