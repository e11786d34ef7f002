package app.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats this epoch-millisecond time with the given SimpleDateFormat pattern, e.g. "HH:mm:ss".
 */
fun Long.formatTime(pattern: String): String {
    return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(this))
}
