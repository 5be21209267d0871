/*
 * Produces the server URLs the app uses and decrypts AES input with a built-in key. The base and
 * session-check URLs come from embedded Base64 text, and the upload URL appends a decoded path to
 * whatever getBaseUrl returns, so it follows the override too. Failures inside the try blocks come
 * back as an empty string, never as an exception.
 */
package com.draretec.colleges.security

import android.util.Base64

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object ApiUrlObfuscator {
    private const val algorithm = "AES"
    /**
     * ECB with PKCS5 padding takes no IV, so the decoded input must be ciphertext alone, a
     * multiple of 16 bytes long.
     */
    private const val transformation = "AES/ECB/PKCS5Padding"
    
    /**
     * This is decoded again on every call. AES accepts only 16, 24 or 32 key bytes; any other
     * length sends decrypt into its catch.
     */
    private fun getEncryptionKey(): ByteArray {
        return Base64.decode("SmVmZnJleUtleTEyMzQ1Ng==", Base64.DEFAULT)
    }
    
    /**
     * Bad Base64, a wrong key and bad padding all end in the catch, so a caller sees a failure
     * only as an empty string.
     */
    fun decrypt(encryptedUrl: String): String {
        return try {
            val secretKey = SecretKeySpec(getEncryptionKey(), algorithm)
            val cipher = Cipher.getInstance(transformation)
            cipher.init(Cipher.DECRYPT_MODE, secretKey)
            
            val decodedBytes = Base64.decode(encryptedUrl, Base64.DEFAULT)
            val decryptedBytes = cipher.doFinal(decodedBytes)
            
            String(decryptedBytes, Charsets.UTF_8)
        } catch (e: Exception) {
            ""
        }
    }
    
    /**
     * The system property colleges.server.url, when set, points every URL below at that server
     * (this machine's stand-in backend): the base URL becomes it, and the full URLs keep their
     * path but take its scheme, host and port.
     */
    private fun serverOverride(): String? = System.getProperty("colleges.server.url")?.takeIf { it.isNotBlank() }

    private fun redirect(url: String): String {
        val server = java.net.URI(serverOverride() ?: return url)
        val target = java.net.URI(url)
        return java.net.URI(server.scheme, null, server.host, server.port, target.path, target.query, null).toString()
    }

    fun getBaseUrl(): String {
        // An override is returned exactly as set, with no trailing slash added.
        serverOverride()?.let { return it }
        return try {
            val decrypted = Base64.decode("aHR0cHM6Ly9jb2xsZWdlcy5hZG9saXkuY29tLw==", Base64.DEFAULT)
            String(decrypted, Charsets.UTF_8)
        } catch (e: Exception) {
            ""
        }
    }
    
    fun getUploadUrl(): String {
        // One trailing slash is removed here, so the joined URL relies on the decoded path to
        // supply its own leading separator.
        val baseUrl = getBaseUrl().removeSuffix("/")
        return try {
            val decrypted = Base64.decode("L3YxLjQuMHMvdXBsb2FkX2F0dGVuZGFuY2VfZmlsZV9hcGkucGhw", Base64.DEFAULT)
            "$baseUrl${String(decrypted, Charsets.UTF_8)}"
        } catch (e: Exception) {
            ""
        }
    }
    
    fun getSessionCheckUrl(): String {
        return try {
            val decrypted = Base64.decode("aHR0cHM6Ly9jb2xsZWdlcy5hZG9saXkuY29tL2h0ZG9jcy9hbmRyb2lkX3NjaGVkdWxlX2FwaS5waHA=", Base64.DEFAULT)
            // This value is a complete URL, so it goes through redirect and keeps its path and
            // query. A URISyntaxException thrown there also falls into the catch.
            redirect(String(decrypted, Charsets.UTF_8))
        } catch (e: Exception) {
            ""
        }
    }
}
