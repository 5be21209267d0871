package com.draretec.colleges.security

import android.content.Context
import com.draretec.colleges.utils.EncryptionUtils
import java.io.File
import java.util.UUID

/**
 * Manager for handling sensitive data storage with obfuscated file paths and mandatory encryption.
 */
object SecureStorageManager {

    private const val EXAM_DATA_PREFIX = ".sys_cache_"
    private const val EXAM_DATA_SUFFIX = ".dat"

    /**
     * Generates an obfuscated file name for a given examId.
     */
    fun getObfuscatedFile(context: Context, examId: String): File {
        // Generate a unique but non-descriptive name based on examId
        val hash = UUID.nameUUIDFromBytes(examId.toByteArray()).toString().substring(0, 8)
        // nameUUIDFromBytes is deterministic, so the same examId always maps to the same file.
        // Keeping only 8 hex characters leaves 32 bits, so two different ids can land on one file.
        val obfuscatedName = "$EXAM_DATA_PREFIX${hash}$EXAM_DATA_SUFFIX"
        return File(context.filesDir, obfuscatedName)
    }

    /**
     * Saves sensitive data with forced encryption.
     */
    fun saveEncryptedData(context: Context, examId: String, data: String) {
        // When encryption returns null, nothing is written and any earlier file is left as it was.
        val encryptedData = EncryptionUtils.encrypt(context, data) ?: return
        val file = getObfuscatedFile(context, examId)
        // Written beside the file and renamed over it, so a read during a save (an answer saved
        // while the next question loads) never sees a half-written file.
        File.createTempFile(file.name, null, file.parentFile).apply { writeText(encryptedData); renameTo(file) }
    }

    /**
     * Loads and decrypts sensitive data.
     */
    fun loadDecryptedData(context: Context, examId: String): String? {
        val file = getObfuscatedFile(context, examId)
        if (!file.exists()) return null
        
        val encryptedData = file.readText()
        return EncryptionUtils.decrypt(context, encryptedData)
    }

    /**
     * Deletes cached exam data.
     */
    fun deleteData(context: Context, examId: String) {
        val file = getObfuscatedFile(context, examId)
        if (file.exists()) {
            file.delete()
        }
    }
}
