package utils

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.ImageView
import com.bumptech.glide.Glide
import java.io.File

/** Files the chat picks, records and crops, and the images it shows. */
object MediaHelper {
    private const val GALLERY_REQUEST = 1101
    private const val CAMERA_REQUEST = 1102
    private var captureUri: Uri? = null

    fun getGalleryRequestCode() = GALLERY_REQUEST

    fun getCameraRequestCode() = CAMERA_REQUEST

    /** A new file for a voice note. */
    fun getRecordingPath(context: Context): String? {
        val dir = File(context.cacheDir, "recordings")
        if (!dir.exists() && !dir.mkdirs()) return null
        return File(dir, "voice_note_" + System.currentTimeMillis() + ".m4a").path
    }

    /** Where the cropper writes the image it cuts. */
    fun getCameraImageUri(context: Context): Uri? =
        Uri.fromFile(File(context.cacheDir, "cropped_" + System.currentTimeMillis() + ".jpg"))

    /** The file a camera capture goes to, kept for the crop that follows it. */
    fun newCaptureFile(context: Context): File {
        val file = File(context.cacheDir, "capture_" + System.currentTimeMillis() + ".jpg")
        captureUri = Uri.fromFile(file)
        return file
    }

    fun getCaptureUri(): Uri? = captureUri

    fun loadImage(imageView: ImageView, url: String?) {
        Glide.with(imageView).load(url).into(imageView)
    }

    /** A local file path for the uri; content is copied into the cache under its display name. */
    fun getPathFromUri(activity: Activity, uri: Uri): String? {
        if (uri.scheme == null || uri.scheme == "file") return uri.path
        return try {
            var name = "file_" + System.currentTimeMillis()
            activity.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (column >= 0 && cursor.moveToFirst()) name = File(cursor.getString(column)).name
            }
            val file = File(File(activity.cacheDir, "picked").apply { mkdirs() }, name)
            activity.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
            } ?: return null
            file.path
        } catch (e: Exception) {
            null
        }
    }
}
