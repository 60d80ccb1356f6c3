/*
 * Stateless helpers the community chat calls for display text, keyboard, permissions and media,
 * plus one shared visibility flag. Formatting functions turn counts, seconds and timestamps into
 * strings. The media functions read a duration or a first frame through MediaMetadataRetriever and
 * release it in a finally block. The emoji functions delegate to EmojiUtils.
 */
package utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Settings
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import emoji.EmojiUtils
import java.io.File
import java.io.FileOutputStream
import models.Message
import models.Reaction

/** True while the community chat screen is shown. */
var isChatScreenVisible = false
    /**
     * The private setter means other files can only read the flag and must change it through
     * setChatScreenVisible.
     */
    private set

fun setChatScreenVisible(visible: Boolean) {
    isChatScreenVisible = visible
}

/**
 * Scales by the system display density, so no Context is needed: 8 dp at density 2.0 gives 16 px.
 */
fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

fun showToast(activity: Activity, text: String) {
    Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
}

fun showLongToast(activity: Activity, text: String) {
    Toast.makeText(activity, text, Toast.LENGTH_LONG).show()
}

@Suppress("DEPRECATION")
fun isNetworkAvailable(activity: Activity): Boolean {
    val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no active network the ?. call yields null, and null == true is false.
    return manager.activeNetworkInfo?.isConnected == true
}

fun hasPermission(activity: FragmentActivity?, permission: String): Boolean {
    // A null activity counts as not granted rather than throwing.
    return activity != null &&
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
}

fun openAppSettings(activity: Activity) {
    // The package: URI points the settings screen at this app's own details page.
    activity.startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
    )
}

fun openUrl(activity: Activity, url: String) {
    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

fun hideSoftInput(activity: Activity, view: View) {
    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

fun hideKeyboard(activity: AppCompatActivity) {
    // Falls back to the decor view when nothing has focus, so hideSoftInput still gets a view
    // whose window token it can pass.
    val view = activity.currentFocus ?: activity.window.decorView
    hideSoftInput(activity, view)
}

fun extractUrls(text: String): List<String>? {
    val matcher = Patterns.WEB_URL.matcher(text)
    val urls = ArrayList<String>()
    while (matcher.find()) {
        val url = matcher.group()
        if (url.startsWith("http://") || url.startsWith("https://")) urls.add(url)
    }
    return urls
}

/** Seconds as m:ss. */
fun formatDuration(seconds: Int): String = String.format("%d:%02d", seconds / 60, seconds % 60)

/**
 * Only exactly 1 is singular; 0 gives "0 replies".
 */
fun formatRepliesCount(count: Int): String = if (count == 1) "1 reply" else "$count replies"

/** The calendar day (UTC) a message belongs to. */
fun getDateKey(message: Message): String = message.createdAt?.take(10) ?: ""

/**
 * Trimming first stops outer spaces from making empty pieces, and the filter drops the single
 * empty piece split returns for "", so "" counts 0 and "  a  b " counts 2.
 */
fun getWordCount(text: String): Int = text.trim().split(Regex("\\s+")).count { it.isNotEmpty() }

/** Reactions grouped by emoji name, in the order each name first appears. */
fun groupReactions(reactions: ArrayList<Reaction>?): HashMap<String, ArrayList<Reaction>> {
    val groups = LinkedHashMap<String, ArrayList<Reaction>>()
    // Keyed by emojiName, else unicode, else "", so reactions with neither share one group; the
    // LinkedHashMap keeps first-seen order behind the HashMap return type.
    reactions?.forEach { reaction ->
        groups.getOrPut(reaction.emojiName ?: reaction.unicode ?: "") { ArrayList() }.add(reaction)
    }
    return groups
}

fun emojiFromShortCode(shortCode: String?): String = EmojiUtils.findByShortCode(shortCode)?.unicode ?: ""

fun toEmojiCode(unicode: String): String = EmojiUtils.hexCodes(unicode)

fun pathToUri(path: String?): Uri = Uri.fromFile(File(path ?: ""))

/** A media file's length in seconds, 0 when it can't be read. */
fun getMediaDuration(activity: AppCompatActivity, path: String?): Long {
    // Returns before a retriever is created.
    if (path.isNullOrEmpty()) return 0L
    val retriever = MediaMetadataRetriever()
    return try {
        retriever.setDataSource(path)
        // The metadata is in milliseconds and integer division truncates, so 3500 gives 3; missing
        // or non-numeric metadata gives 0.
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()?.div(1000) ?: 0L
    } catch (e: Exception) {
        0L
    } finally {
        // Runs after success and after the caught failure alike.
        retriever.release()
    }
}

/** Writes the video's first frame to a JPEG beside the cache and returns its path. */
fun getVideoThumbnail(activity: AppCompatActivity, uri: Uri): String {
    // The millisecond timestamp keeps successive thumbnails from overwriting each other.
    val file = File(activity.cacheDir, "thumb_" + System.currentTimeMillis() + ".jpg")
    val retriever = MediaMetadataRetriever()
    try {
        retriever.setDataSource(activity, uri)
        // A blank 1×1 bitmap stands in when no frame is available, so a JPEG is still written.
        val frame = retriever.frameAtTime ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        FileOutputStream(file).use { frame.compress(Bitmap.CompressFormat.JPEG, 80, it) }
    } catch (e: Exception) {
        // On failure an empty file is created, and its path is still returned.
        file.createNewFile()
    } finally {
        retriever.release()
    }
    return file.path
}
