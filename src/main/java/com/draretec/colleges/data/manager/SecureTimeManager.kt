/*
 * Keeps a clock derived from server time rather than the device clock. A server timestamp is
 * stored together with the device uptime and boot count at the moment it arrived. Later readings
 * add the uptime elapsed since then to that server time. The string form of syncTime parses its
 * input and hands a Date to the Date form, which updates memory and persists the anchors.
 * loadAnchors restores them after a process restart and needs to run before reads; until then
 * getSecureDate returns the plain system clock. When the uptime anchor belongs to an earlier boot,
 * reads fall back to system time plus the stored offset.
 */
package com.draretec.colleges.data.manager

import android.content.Context
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import com.draretec.colleges.data.local.PreferencesManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking

@Singleton
class SecureTimeManager @Inject constructor(
    private val preferencesManager: PreferencesManager,
    @ApplicationContext private val context: Context
) {
    /**
     * Server time in epoch milliseconds and the elapsedRealtime value paired with it; both stay 0
     * until a sync or a load.
     */
    private var anchorServerTime = 0L
    private var anchorBootTime = 0L
    private var isSyncedValue = false
    /**
     * Server time minus device wall-clock time at the last sync; for example, server 1,000,000 and
     * local 940,000 give 60,000.
     */
    private var timeOffset = 0L

    companion object {
        private const val TAG = "SecureTimeManager"
        private const val KEY_ANCHOR_SERVER = "secure_time_anchor_server"
        private const val KEY_ANCHOR_BOOT = "secure_time_anchor_boot"
        private const val KEY_TIME_OFFSET = "secure_time_offset"
        private const val KEY_ANCHOR_BOOT_COUNT = "secure_time_anchor_boot_count"
    }

    /**
     * Reads the global boot counter and returns 0 where the setting is absent, so on such devices
     * saved and current anchors always compare as the same boot.
     */
    private fun bootCount() = Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, 0).toLong()

    /**
     * Directly sync time from a Date object.
     * Stores the server time together with the device uptime and the boot they belong to as anchors.
     */
    fun syncTime(date: Date) {
        try {
            val currentServerTime = date.time
            val currentBootTime = SystemClock.elapsedRealtime()

            anchorServerTime = currentServerTime
            anchorBootTime = currentBootTime
            isSyncedValue = true

            // Blocks the calling thread until all four values are stored.
            runBlocking {
                preferencesManager.saveLong(KEY_ANCHOR_SERVER, currentServerTime)
                preferencesManager.saveLong(KEY_ANCHOR_BOOT, currentBootTime)
                preferencesManager.saveLong(KEY_ANCHOR_BOOT_COUNT, bootCount())
                val localTimeAtSync = System.currentTimeMillis()
                // The offset is measured against the wall clock after the saves, so time spent
                // storing slightly shifts it.
                timeOffset = currentServerTime - localTimeAtSync
                preferencesManager.saveLong(KEY_TIME_OFFSET, timeOffset)
            }
            
            Log.d(TAG, "Time synced with Date: $date, Boot=$currentBootTime")
        } catch (e: Exception) {
            Log.e(TAG, "Error syncing time with Date: ${e.message}")
        }
    }

    suspend fun loadAnchors() {
        anchorServerTime = preferencesManager.getLong(KEY_ANCHOR_SERVER, 0L)
        anchorBootTime = preferencesManager.getLong(KEY_ANCHOR_BOOT, 0L)
        // An uptime anchor from an earlier boot is unusable however long this boot has run: set
        // above any uptime, it makes getSecureDate and isTimeVerified take their reboot path.
        if (preferencesManager.getLong(KEY_ANCHOR_BOOT_COUNT, -1L) != bootCount()) anchorBootTime = Long.MAX_VALUE
        val savedOffset = preferencesManager.getLong(KEY_TIME_OFFSET, 0L)
        timeOffset = savedOffset
        
        // Long.MAX_VALUE counts as nonzero, so anchors from an earlier boot still mark the clock
        // synced, and reads then take the offset path.
        if (anchorServerTime != 0L && anchorBootTime != 0L) {
            isSyncedValue = true
            Log.d(TAG, "Anchors loaded: Server=$anchorServerTime, Boot=$anchorBootTime")
        }
    }

    suspend fun syncTime(serverTime: String) {
        try {
            val parsedDate: Date = try {
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).apply {
                    timeZone = TimeZone.getTimeZone("GMT+3")
                }.parse(serverTime)
            } catch (e: Exception) {
                // ISO form: a trailing Z is read as UTC, without an explicit offset as GMT+3,
                // otherwise the offset is used
                if (!serverTime.contains("+") && serverTime.count { it == '-' } < 3) {
                    val manualFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).apply {
                        timeZone = TimeZone.getTimeZone(if (serverTime.endsWith("Z")) "UTC" else "GMT+3")
                    }
                    val cleanTime = serverTime.substringBefore("+").substringBefore("Z")
                    manualFormat.parse(cleanTime)
                } else {
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ENGLISH).parse(serverTime)
                }
            } ?: return

            syncTime(parsedDate)
        } catch (e: Exception) {
            Log.e(TAG, "Error parsing serverTime: ${e.message}")
        }
    }

    fun getSecureDate(): Date {
        if (!isSyncedValue) {
            return Date()
        }

        val currentBootTime = SystemClock.elapsedRealtime()
        
        // Also true after loadAnchors has set the uptime anchor to Long.MAX_VALUE for a stale
        // boot.
        if (currentBootTime < anchorBootTime) {
            Log.w(TAG, "Reboot detected or uptime discrepancy. Falling back to system time + offset.")
            return Date(System.currentTimeMillis() + timeOffset)
        }

        // Example: with a server anchor of 1,000,000, an uptime anchor of 5,000 and a current
        // uptime of 65,000, the result is 1,060,000.
        val elapsedMillis = currentBootTime - anchorBootTime
        val secureTime = anchorServerTime + elapsedMillis
        
        return Date(secureTime)
    }

    fun isTimeVerified(): Boolean {
        // False both before any sync and after a reboot, when the result would come only from the
        // offset-adjusted wall clock.
        return isSyncedValue && SystemClock.elapsedRealtime() >= anchorBootTime
    }

    fun isSystemClockManipulated(): Boolean {
        if (!isSyncedValue) return false
        
        val currentSystemTime = System.currentTimeMillis()
        val secureTime = getSecureDate().time
        // Converts the secure time back to the wall-clock time expected if the device clock had
        // kept the offset seen at sync. On the reboot path this equals the current system time, so
        // the difference is zero.
        val expectedSystemTime = secureTime - timeOffset
        
        val diff = Math.abs(currentSystemTime - expectedSystemTime)
        // Up to three minutes (180,000 ms) of drift is tolerated before the clock counts as
        // manipulated.
        return diff > 3 * 60 * 1000
    }

    fun getSecureTimeFormatted(): String {
        // Uses a twelve-hour clock with an AM/PM marker, rendered in the device's default time
        // zone.
        val format = SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH)
        return format.format(getSecureDate())
    }
}
