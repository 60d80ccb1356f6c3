package time

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** The community API's time format, ISO 8601 in UTC, so that times sort as text. */
object Timestamp {
    private fun format() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    @JvmStatic
    fun now(): String = format().format(Date())

    @JvmStatic
    fun parse(time: String?): Date? = try {
        format().parse(time ?: "")
    } catch (e: Exception) {
        null
    }
}
