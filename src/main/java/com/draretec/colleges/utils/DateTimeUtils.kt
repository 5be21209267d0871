/*
 * Parses date strings as GMT+3 with a space-separated pattern, then a 'T'-separated fallback, and
 * reformats them for display. Input that cannot be parsed is returned unchanged. It also splits a
 * millisecond count into hours, minutes and seconds.
 */
package com.draretec.colleges.utils

// 📅 DateTimeUtils — معالجة إنشاء وتنسيق التواريخ
// ═══════════════════════════════════════════════════════════════════════════

object DateTimeUtils {

    /**
     * Times with no offset are read in this zone, while formatDate prints in the device's default
     * zone.
     */
    private const val DEFAULT_TIMEZONE = "GMT+3"

    /**
     * يحلل string تاريخ بأكثر من صيغة.
     * يرجع null إذا فشل كل الـ parsing.
     */
    fun parseDate(dateStr: String?): java.util.Date? {
        // A null or empty input returns null before any parsing.
        if (dateStr.isNullOrEmpty()) return null

        return try {
            val format = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH)
            format.timeZone = java.util.TimeZone.getTimeZone(DEFAULT_TIMEZONE)
            // parse(String) need not use the whole text, and a 'T' separator fails here and falls
            // through to the second pattern.
            format.parse(dateStr)
        } catch (e: Exception) {
            try {
                val format = java.text.SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss",
                    java.util.Locale.ENGLISH
                )
                format.timeZone = java.util.TimeZone.getTimeZone(DEFAULT_TIMEZONE)
                format.parse(dateStr.substringBefore("+").substringBefore(""))
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * format تاريخ لـ "yyyy/MM/dd hh:mm a"
     */
    fun formatDate(dateStr: String): String {
        val parsedDate = parseDate(dateStr)
        if (parsedDate != null) {
                return try {
                // The pattern uses a 12-hour clock with an AM/PM marker in the device locale.
                val sdf = java.text.SimpleDateFormat("yyyy/MM/dd hh:mm a", java.util.Locale.getDefault())
                sdf.format(parsedDate)
                } catch (e: Exception) {
                dateStr
            }
        }
        return dateStr
    }

    /**
     * format الوقت المتبقي بـ millis
     */
    fun formatRemainingTime(ms: Long): String {
        // Zero or negative time returns early.
        if (ms <= 0) return ""
        // For example, 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, and hours are not
        // wrapped at 24.
        val seconds = (ms / 1000) % 60
        val minutes = (ms / 60_000) % 60
        val hours = ms / 3_600_000
        return String.format("", hours, minutes, seconds)
    }
}
