package utils

import android.os.Build

/** The storage permissions to ask for on this Android version. */
object Permissions {
    fun getReadMediaPermission(): String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) readMediaImages() else "android.permission.READ_EXTERNAL_STORAGE"

    fun readMediaImages() = "android.permission.READ_MEDIA_IMAGES"

    fun readMediaVideo() = "android.permission.READ_MEDIA_VIDEO"

    fun readMediaAudio() = "android.permission.READ_MEDIA_AUDIO"
}
