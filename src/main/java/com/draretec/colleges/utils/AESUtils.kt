/*
 * Decrypts AES-GCM payloads laid out as a 12-byte IV, then ciphertext, then a 16-byte tag, and
 * encrypts into that layout. Keys come from a hex key assembled from four parts, from a registry
 * lookup, or from the caller. The types fit a chain: deriveKReveal turns a master key and a
 * student UID into a 32-byte key, decryptKeyBox uses such a key to unwrap raw key bytes, and
 * decryptExamWithKey decrypts with those bytes. decryptCBC handles a separate CBC layout. Each
 * public method catches exceptions and returns null.
 */
package com.draretec.colleges.utils

import android.util.Base64
import android.util.Log
import com.draretec.colleges.security.ExamEncryptionKey
import com.draretec.colleges.security.ExamEncryptionKeyB
import com.draretec.colleges.security.SecureApiRegistry
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AESUtils {

    /**
     * With GCM and no padding, doFinal adds the tag when encrypting and checks it when decrypting.
     */
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    /**
     * A 128-bit tag is 16 bytes, which is the 16 in every "12 + 16" size check.
     */
    private const val TAG_LENGTH_BIT = 128

    // Hex-encoded key taken from the secure registry
    private fun keyHex(): String {
        // The result is read as hex pairs. A non-hex character makes toInt(16) throw, and the key
        // must decode to 16, 24 or 32 bytes or cipher init throws; callers catch both and return
        // null.
        return SecureApiRegistry.getSecret("")
    }

    // ── Exam Decryption (dual-key split) ────────────────────────────────────
    // The exam AES key is split across ExamEncryptionKey and ExamEncryptionKeyB.
    private fun assembleExamKey(): ByteArray {
        // The parts are joined in the fixed order A, B, C, D before hex decoding, so any other
        // order gives a different key. For example, 64 hex characters give a 32-byte AES-256 key.
        val combined = ExamEncryptionKey.partA() +
                ExamEncryptionKey.partB() +
                ExamEncryptionKeyB.partC() +
                ExamEncryptionKeyB.partD()
        // Each two-character chunk is one byte: "0a" becomes 10, and "ff" becomes 255, which
        // toByte stores as -1.
        val bytes = combined.chunked(2).map { it.toInt(16).toByte() }
        return bytes.toByteArray()
    }

    /**
     * يفك تشفير امتحان مشفّر بـ AES-GCM
     * الصيغة: Base64(IV[12] + Ciphertext + AuthTag[16])
     */
    fun decryptExam(base64Payload: String): String? {
        return try {
            val combined = Base64.decode(base64Payload, Base64.DEFAULT)
            // Input of 28 bytes or less, meaning IV plus tag with no ciphertext, returns null
            // without reaching the cipher.
            if (combined.size <= 12 + 16) return null

            // The inclusive range 0..11 takes exactly 12 bytes.
            val iv = combined.sliceArray(0..11)
            // The tag stays on the end, because the GCM cipher splits off the last 16 bytes
            // itself.
            val ciphertextWithTag = combined.sliceArray(12 until combined.size)

            // The key is rebuilt on every call and not cached.
            val key = assembleExamKey()

            val keySpec = SecretKeySpec(key, "AES")
            val cipher = Cipher.getInstance(TRANSFORMATION)
            val gcmSpec = GCMParameterSpec(TAG_LENGTH_BIT, iv)
            cipher.init(Cipher.DECRYPT_MODE, keySpec, gcmSpec)

            // A wrong key, wrong IV or altered byte makes doFinal throw, and the catch turns this
            // into null, so callers cannot tell those cases apart.
            val plaintext = cipher.doFinal(ciphertextWithTag)
            String(plaintext, Charsets.UTF_8)
        } catch (e: Exception) {
            Log.e("AESUtils", "❌ decryptExam failed: ${e.message}")
            null
        }
    }

    // ── Per-exam key ────────────────────────────────────────────────────────

    fun decryptKeyBox(base64KeyBox: String, base64KReveal: String): ByteArray? {
        // Returns raw bytes rather than a string because the decrypted content is itself key
        // material.
        return try {
            val combined = Base64.decode(base64KeyBox, Base64.DEFAULT)
            if (combined.size <= 12 + 16) return null
            val iv = combined.sliceArray(0..11)
            val ciphertextWithTag = combined.sliceArray(12 until combined.size)
            // kReveal must decode to a valid AES key length, or init throws and null is returned.
            val kReveal = Base64.decode(base64KReveal, Base64.DEFAULT)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(
                Cipher.DECRYPT_MODE,
                SecretKeySpec(kReveal, "AES"),
                GCMParameterSpec(TAG_LENGTH_BIT, iv)
            )
            cipher.doFinal(ciphertextWithTag)
        } catch (e: Exception) {
            Log.e("AESUtils", "❌ decryptKeyBox failed: ${e.message}")
            null
        }
    }

    /**
     * Same layout and checks as decryptExam, but the caller supplies the AES key, for example the
     * output of decryptKeyBox.
     */
    fun decryptExamWithKey(base64Payload: String, kContent: ByteArray): String? {
        return try {
            val combined = Base64.decode(base64Payload, Base64.DEFAULT)
            if (combined.size <= 12 + 16) return null
            val iv = combined.sliceArray(0..11)
            val ciphertextWithTag = combined.sliceArray(12 until combined.size)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(
                Cipher.DECRYPT_MODE,
                SecretKeySpec(kContent, "AES"),
                GCMParameterSpec(TAG_LENGTH_BIT, iv)
            )
            String(cipher.doFinal(ciphertextWithTag), Charsets.UTF_8)
        } catch (e: Exception) {
            Log.e("AESUtils", "❌ decryptExamWithKey failed: ${e.message}")
            null
        }
    }

    /**
     * XORs every byte with the same key byte, so applying it twice restores the input. For
     * example, 0x41 xor 0x5A gives 0x1B.
     */
    private fun reveal(bytes: ByteArray, key: Byte = 0x5A.toByte()): String {
        val decrypted = bytes.map { (it.toInt() xor key.toInt()).toByte() }.toByteArray()
        return String(decrypted, Charsets.UTF_8)
    }

    /**
     * Reads the same IV, ciphertext and tag layout as decryptExam, but uses the registry key from
     * keyHex.
     */
    fun decrypt(base64Data: String): String? {
        return try {
            // 1. فك الـ Base64
            val combined = Base64.decode(base64Data, Base64.DEFAULT)

            if (combined.size <= 12 + 16) return null // البيانات ناقصة

            //2. استخراج الـ IV (أول 12 بايت)
            val iv = combined.sliceArray(0..11)

            // 3. استخراج الـ Ciphertext + Tag (الباقي)
            val ciphertextWithTag = combined.sliceArray(12 until combined.size)

            // 4. تحويل مفتاح الـ Hex إلى ByteArray
            val keyBytes = keyHex().chunked(2)
                .map { it.toInt(16).toByte() }
                .toByteArray()

            // 5. بناء الـ Cipher
            val secretKey = SecretKeySpec(keyBytes, reveal(byteArrayOf()))
            val cipher = Cipher.getInstance(reveal(byteArrayOf()))
            val gcmSpec = GCMParameterSpec(TAG_LENGTH_BIT, iv)
            cipher.init(Cipher.DECRYPT_MODE, secretKey, gcmSpec)

            // 6. فك التشفير
            val plaintext = cipher.doFinal(ciphertextWithTag)
            String(plaintext, Charsets.UTF_8)

        } catch (e: Exception) {
            // Failures here print a stack trace instead of going through Log.e.
            e.printStackTrace()
            null
        }
    }

    /**
     * Produces the layout that decrypt reads: a 12-byte IV, then ciphertext with the tag,
     * Base64-encoded.
     */
    fun encrypt(plaintext: String): String? {
        return try {
            val keyBytes = keyHex().chunked(2)
                .map { it.toInt(16).toByte() }
                .toByteArray()

            val secretKey = SecretKeySpec(keyBytes, reveal(byteArrayOf()))
            val cipher = Cipher.getInstance(reveal(byteArrayOf()))

            val iv = ByteArray(12)
            // A fresh random IV on each call means the same plaintext encrypts differently each
            // time. GCM also needs an IV that is never reused under one key.
            java.security.SecureRandom().nextBytes(iv)

            val gcmSpec = GCMParameterSpec(TAG_LENGTH_BIT, iv)
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, gcmSpec)

            val ciphertextWithTag = cipher.doFinal(plaintext.toByteArray(Charsets.UTF_8))

            // Combine IV and Ciphertext
            val combined = ByteArray(12 + ciphertextWithTag.size)
            // The IV goes in bytes 0 to 11 and the ciphertext with its tag starts at 12, matching
            // the slices in decrypt.
            System.arraycopy(iv, 0, combined, 0, 12)
            System.arraycopy(ciphertextWithTag, 0, combined, 12, ciphertextWithTag.size)

            // NO_WRAP keeps the Base64 output on a single line without line breaks.
            reveal(byteArrayOf()) + Base64.encodeToString(
                combined,
                Base64.NO_WRAP
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Derive student-specific reveal key from master exam key and student UID:
     * HMAC-SHA256(K_exam_master, "student:" + uid)
     */
    fun deriveKReveal(kExamMaster: ByteArray, studentUid: String): ByteArray? {
        // The same master key and UID always give the same 32-byte result, and different UIDs give
        // different results.
        return try {
            val mac = Mac.getInstance("HmacSHA256")
            // An empty kExamMaster makes SecretKeySpec throw, which is caught and returns null.
            mac.init(SecretKeySpec(kExamMaster, "HmacSHA256"))
            val messageBytes = "student:${studentUid}".toByteArray(Charsets.UTF_8)
            mac.doFinal(messageBytes)
        } catch (e: Exception) {
            Log.e("AESUtils", "❌ deriveKReveal failed: ${e.message}")
            null
        }
    }

    // ── Exam Decryption (AES/CBC) ───────────────────────────────────────────
    /**
     * Decrypt encrypted data stored with AES in CBC mode (16-byte IV prepended).
     * The IV occupies the first 16 bytes, followed by ciphertext with PKCS5 padding.
     */
    fun decryptCBC(encryptedData: ByteArray, key: ByteArray): ByteArray? {
        return try {
            // With PKCS5 padding the ciphertext is a non-zero multiple of 16 bytes, so a valid
            // input is at least 32 bytes.
            if (encryptedData.size <= 16) return null

            val iv = encryptedData.sliceArray(0..15)
            val ciphertext = encryptedData.sliceArray(16 until encryptedData.size)

            val secretKey = SecretKeySpec(key, "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val ivSpec = IvParameterSpec(iv)
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec)

            // CBC has no tag, so a wrong key is reported only when the padding check fails.
            cipher.doFinal(ciphertext)
        } catch (e: Exception) {
            Log.e("AESUtils", "❌ decryptCBC failed: ${e.message}")
            null
        }
    }
}
