package com.draretec.colleges.security

import android.content.Context
import android.os.Build
import android.os.Debug

/**
 * Detects if app is running in debug mode or with debugger attached.
 */
object DebugDetection {

    /**
     * Check if app is installed as debug build
     */
    fun isDebugMode(context: Context): Boolean {
        return try {
            // FLAG_DEBUGGABLE reflects the manifest's debuggable attribute, which debug build
            // types set by default.
            val flags = context.applicationInfo.flags
            (flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Check if debugger is attached to the app
     */
    fun isDebuggerAttached(): Boolean {
        return try {
            Debug.isDebuggerConnected()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Check if app was installed from Google Play Store
     */
    fun isInstalledFromPlayStore(context: Context): Boolean {
        return try {
            // Returns null when no installer is recorded, e.g. an adb install. Null matches
            // neither id, so the result is false.
            val installerPackageName = context.packageManager.getInstallerPackageName(
                context.packageName
            )
            installerPackageName == "com.android.vending" || 
            installerPackageName == "com.google.android.feedback"
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Check if app is running on an emulator
     */
    fun isRunningOnEmulator(): Boolean {
        return try {
            // Heuristic only. A real device whose build properties match any pattern is reported
            // as an emulator, and emulators with other properties are missed.
            Build.FINGERPRINT.startsWith("generic") ||
            Build.FINGERPRINT.startsWith("unknown") ||
            Build.MODEL.contains("google_sdk") ||
            Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built for x86") ||
            Build.MANUFACTURER.contains("Genymotion") ||
            (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
            "google_sdk" == Build.PRODUCT
        } catch (e: Exception) {
            false
        }
    }
}
