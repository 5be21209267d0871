package com.draretec.colleges.security

import android.content.Context

/**
 * Central security manager for performing all security checks.
 * Call performSecurityCheck() to run all security checks.
 */
object SecurityManager {

    /**
     * Performs comprehensive security checks.
     * @return SecurityCheckResult with all detected security issues
     */
    fun performSecurityCheck(context: Context): SecurityCheckResult {
        // Every check runs whatever the earlier results, so issues lists all failures in this
        // fixed order.
        val issues = mutableListOf<String>()

        // Check rooted device
        if (RootDetection.isRooted(context)) {
            issues.add("ROOT_DETECTED")
        }

        // Check root management apps
        if (RootDetection.checkRootApps(context)) {
            // This check runs separately from isRooted, so a device can report ROOT_APPS_DETECTED
            // without ROOT_DETECTED.
            issues.add("ROOT_APPS_DETECTED")
        }

        // Check debug/debugger
        if (DebugDetection.isDebugMode(context)) {
            issues.add("DEBUG_MODE")
        }

        if (DebugDetection.isDebuggerAttached()) {
            issues.add("DEBUGGER_ATTACHED")
        }

        // Check emulator
        if (DebugDetection.isRunningOnEmulator()) {
            issues.add("EMULATOR_DETECTED")
        }

        // Check app integrity
        if (!AntiTampering.verifyAppIntegrity(context)) {
            issues.add("INTEGRITY_FAILED")
        }

        // Check package name
        if (!AntiTampering.verifyPackageName(context)) {
            issues.add("PACKAGE_NAME_CHANGED")
        }

        // Check signature
        if (!AntiTampering.verifySignature(context)) {
            issues.add("SIGNATURE_INVALID")
        }

        // isSecure is true only when no check added an issue.
        return SecurityCheckResult(
            isSecure = issues.isEmpty(),
            issues = issues
        )
    }

    /**
     * Performs a quick security check (critical checks only)
     */
    fun quickSecurityCheck(context: Context): Boolean {
        // This covers only root, an attached debugger and the package name. && stops at the first
        // failure, so the checks after it do not run.
        return !RootDetection.isRooted(context) &&
               !DebugDetection.isDebuggerAttached() &&
               AntiTampering.verifyPackageName(context)
    }
}
