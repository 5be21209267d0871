package com.draretec.colleges.security

import android.content.Context
import android.content.pm.PackageManager

import java.security.MessageDigest

/**
 * Anti-tampering checks.
 * - Verifies app package name
 * - Checks APK signature (basic)
 */
object AntiTampering {

    /**
     * Verify that the app's signing certificate can be read and hashed
     */
    fun verifyAppIntegrity(context: Context): Boolean {
        return try {
            // Check package signature
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNATURES
            )

            val signatures = packageInfo.signatures
            // A missing or empty signature array counts as a failed check.
            if (signatures == null || signatures.isEmpty()) {
                return false
            }

            // Get SHA-256 of the signature
            val signature = signatures[0].toByteArray()
            val digest = MessageDigest.getInstance("SHA-256")
            val hash = digest.digest(signature)
            // %02x keeps the leading zero and treats the byte as unsigned, so each byte gives
            // exactly two characters, e.g. 0x0a gives "0a" and -1 gives "ff". A SHA-256 digest
            // therefore gives 64 characters.
            val hashHex = hash.joinToString("") { "%02x".format(it) }

            // Only verifies that the signature can be read; the hash is not compared
            hashHex.isNotEmpty()
        } catch (e: Exception) {
            // Any lookup or digest error reports false instead of propagating.
            false
        }
    }

    /**
     * Verify package name hasn't been changed
     */
    fun verifyPackageName(context: Context): Boolean {
        return try {
            val packageName = context.packageName
            // Compared with a fixed id, so any build whose package name differs, such as one with
            // an applicationId suffix, returns false.
            packageName == "com.draretec.colleges"
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Check that the APK carries at least one signature
     */
    fun verifySignature(context: Context): Boolean {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNATURES
            )

            val signatures = packageInfo.signatures
            // Only checks that a signature is present, not which key produced it.
            !(signatures == null || signatures.isEmpty())
        } catch (e: Exception) {
            false
        }
    }
}
