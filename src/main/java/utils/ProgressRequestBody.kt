/*
 * Streams a file into an OkHttp request in 8 KB chunks and calls onProgress with the cumulative
 * percentage after each chunk.
 */
package utils

import java.io.File
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

/** A file upload body that reports the percent written. */
class ProgressRequestBody(
    private val file: File,
    private val mimeType: String,
    private val onProgress: (Int) -> Unit
) : RequestBody() {
    override fun contentType(): MediaType? = mimeType.toMediaTypeOrNull()

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        val total = file.length()
        val buffer = ByteArray(8192)
        var written = 0L
        file.inputStream().use { input ->
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                sink.write(buffer, 0, read)
                written += read
                // Percent is bytes written over file size, truncated: 8192 of 20000 gives 40.
                onProgress(if (total == 0L) 100 else (written * 100 / total).toInt())
            }
        }
        // For an empty file the first read ends the loop before any report, so 100 is reported
        // here.
        if (total == 0L) onProgress(100)
    }
}
