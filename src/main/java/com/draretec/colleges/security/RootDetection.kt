package com.draretec.colleges.security

import android.content.Context
import android.os.Build
import java.io.File

/**
 * Rooted device detection mechanism
 */
object RootDetection {
    
    /**
     * Check if device is rooted
     * @return true if device is rooted
     */
    fun isRooted(context: Context): Boolean {
        // Multiple checks for better detection
        return checkRootMethod1() ||
               checkRootMethod2() ||
               checkRootMethod3() ||
               checkRootMethod4()
    }
    
    /**
     * Method 1: Check for common root files
     */
    private fun checkRootMethod1(): Boolean {
        // Fixed su and superuser locations. One existing path is enough to report root.
        val paths = arrayOf(
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
        )
        
        for (path in paths) {
            // The first path that exists ends the scan. The remaining paths are not checked.
            if (File(path).exists()) {
                return true
            }
        }
        return false
    }
    
    /**
     * Method 2: Disabled, always reports not rooted
     */
    private fun checkRootMethod2(): Boolean {
        return false
    }
    
    /**
     * Method 3: Check for test-keys in the build tags
     */
    private fun checkRootMethod3(): Boolean {
        return try {
            val tags = Build.TAGS
            // Build.TAGS may be null. Null counts as not rooted rather than throwing.
            tags != null && tags.contains("test-keys")
        } catch (e: Exception) {
            false
        }
    }
    
    /**
     * Method 4: Look up the su binary with the which command
     */
    private fun checkRootMethod4(): Boolean {
        return try {
            // Any first line of output counts as found. If the which binary is absent, exec throws
            // and the check reports false.
            val process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            try {
                val reader = process.inputStream.bufferedReader()
                val line = reader.readLine()
                reader.close()
                line != null
            } finally {
                process.destroy()
            }
        } catch (e: Exception) {
            false
        }
    }
    
    /**
     * Check for common root apps
     */
    fun checkRootApps(context: Context): Boolean {
        val packageManager = context.packageManager
        val rootApps = arrayOf(
            "com.noshufou.android.su",
            "com.noshufou.android.su.elite",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.thirdparty.superuser",
            "com.yellowes.su",
            "com.topjohnwu.magisk"
        )
        
        for (app in rootApps) {
            try {
                // getPackageInfo throws for a package that is not installed. The first installed
                // package returns true at once.
                packageManager.getPackageInfo(app, 0)
                return true
            } catch (e: Exception) {
                // Package not found, continue checking
            }
        }
        
        return false
    }
}
