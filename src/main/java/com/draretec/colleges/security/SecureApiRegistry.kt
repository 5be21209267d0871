/*
 * Stores Base64 text that, once decoded and XORed with an eight-byte key, gives strings looked up
 * by name. The two internal maps are merged into one private registry on the first lookup. Both
 * resolve and getSecret read from that registry and pass the stored text to decrypt, which decodes
 * it and XORs each byte against the key built by the k getter. No call order is needed, because
 * whichever lookup runs first builds the registry. An unknown name gives null from resolve and an
 * empty string from getSecret; text that fails to decode gives an empty string from either.
 */
package com.draretec.colleges.security

import android.util.Base64

/**
 * Registry of XOR-encoded API routes and secrets, resolved by key.
 */
object SecureApiRegistry {

    private const val FAK_1 = "A7b9X2pQ"
    private const val FAK_2 = "S8v9A2pQ"

    // Decoy entries, not part of the resolution registry
    private val DECOYS = mapOf(
        "ENC" to "NwZMCnYGXzAvUxBWMVYvPS5QC1cHUwA4b0cKSQ==",
        "SIGN" to "HgZDSHTLGJM+E9SbFK2aUHkbNQqUMzPOuI7NZQ5RCSc="
    )

    // Encoded routes, first group
    internal val authRoutes = mapOf(
        "LOGIN" to "OwheaxxWflYjXQI3WwYOWyJeGTZtAyFeY0kYKA==",
        "GOOGLE_LOGIN" to "OwheaxxWflAiVhc0Vz09WCpQHgdTEjgZPVEA",
        "ME" to "OwheaxxWflYjXQI3WwYOWihmEShbTCFfPQ==",
        "LOGOUT" to "OwheaxxWflYjXQI3WwYOWyJeHy1GPTBHJBcAMEI=",
        "SCHEDULE" to "OwheaxxWflYjXQI3WwYORC5RFTxHDjRoLEkZdkIKIQ==",
        "STUDENTS" to "OwheaxxWflYjXQI3WwYORDlMFD1cFiJoLEkZdkIKIQ==",
        "STATS" to "OwheaxxWflYjXQI3WwYORDlMFD1cFg5EOVgEMUEWOFQ+ZhEoW0whXz0=",
        "CHANGE_PASS" to "OwheaxxWflYjXQI3WwYOVCVYHj9XPSFWPkoHN0AGDlY9UF4oWhI=",
        "UPLOAD_PROFILE" to "OwheaxxWflYjXQI3WwYOQj1VHzlWPSFFIl8ZNFc9OFosXhV2Qgoh",
        "UPDATE_PROFILE" to "OwheaxxWfkI9XREsVz0hRSJfGTRXPTBHJBcAMEI=",
        "FILTERS" to "OwheaxxWflYjXQI3WwYORC5RFTxHDjRoK1AcLFcQImgsSRl2Qgoh",
        "ROOMS" to "OwheaxxWflYjXQI3WwYORSJWHSttAyFeY0kYKA==",
        "MAINTENANCE" to "OwheaxxWfkcsXhUHXwM4WTlcHjlcATRoLEkZdkIKIQ=="
    )

    // Encoded routes and secrets, second group
    internal val sessionRoutes = mapOf(
        "DOWNLOAD_EXAM" to "Ow1eaBxTIkc/Vh05Sk0iUi5MAj1tBylWIEovOUILf0clSU85URY4WCMEFDdFDD1YLF0vPUoDPA==",
        "API_SECRET" to "HgZDSHTLGJM+E9SbFK2aUHkbNQqUMzPOuI7NZQ5RCSc=",
        "CREATE_LECTURE" to "OwheaxxWflYjXQI3WwYORC5RFTxHDjRoLEkZdkIKIQ==",
        "CLOSED_SESSIONS" to "OwheaxxWflYjXQI3WwYORC5RFTxHDjRoLEkZdkIKIQ==",
        "SESSION_ATTENDANCE" to "OwheaxxWflYjXQI3WwYORC5RFTxHDjRoLEkZdkIKIQ==",
        "MARK_ATTENDANCE" to "OwheaxxWflYjXQI3WwYORC5RFTxHDjRoLEkZdkIKIQ==",
        "EDIT_OPTIONS" to "OwheaxxWflYjXQI3WwYORC5RFTxHDjRoLEkZdkIKIQ==",
        "UPDATE_SESSION" to "OwheaxxWflYjXQI3WwYORC5RFTxHDjRoLEkZdkIKIQ==",
        "DELETE_SESSION" to "OwheaxxWflYjXQI3WwYORC5RFTxHDjRoLEkZdkIKIQ==",
        "ATTENDANCE_STATS" to "OwheaxxWflYjXQI3WwYORC5RFTxHDjRoLEkZdkIKIQ==",
        "STATS_DEPARTMENTS" to "OwheaxxWflYjXQI3WwYORC5RFTxHDjRoLEkZdkIKIQ==",
        "STATS_STAGES" to "OwheaxxWflYjXQI3WwYORC5RFTxHDjRoLEkZdkIKIQ==",
        "STATS_SECTIONS" to "OwheaxxWflYjXQI3WwYORC5RFTxHDjRoLEkZdkIKIQ==",
        "STATS_COURSES" to "OwheaxxWflYjXQI3WwYORC5RFTxHDjRoLEkZdkIKIQ==",
        "EXPORT_SESSION" to "OwheaxxWflI1SR8qRj0iUj5KGTdcEQ5WPVBeKFoS",
        "EXPORT_ALL_SESSIONS" to "OwheaxxWflI1SR8qRj0iUj5KGTdcEQ5WPVBeKFoS",
        "EXPORT_STATS" to "OwheaxxWflI1SR8qRj0iUj5KGTdcEQ5WPVBeKFoS",
        "EXPORT_SESSIONS_API" to "OwheaxxWflI1SR8qRj0iUj5KGTdcEQ5WPVBeKFoS",
        "CHECK_UPDATE" to "OwheaxxWflYjXQI3WwYOVCVcEzNtFyFTLE0VB1MSOBk9UQA=",
        "LIBRARY" to "OwheaxxWflskWwI5QBsOVj1QXihaEg==",
        "TEAM_GRADES" to "OwheaxxWfkQ5TBQ9XBYOQyhYHQdVEDBTKEovOUILf0clSQ==",
        "LIST_EXAMS" to "Ow1eaBxTIkc/Vh05Sk0iUi5MAj1tBylWIEovOUILf0clSU85URY4WCMEHDFBFg5SNVgdKw==",
        "SUBMIT_EXAM" to "Ow1eaBxTIkc/Vh05Sk0iUi5MAj1tBylWIEovOUILf0clSU85URY4WCMEAy1QDzhDElwIOV8=",
        "VIEW_RESULTS" to "Ow1eaBxTIkc/Vh05Sk0iUi5MAj1tBylWIEovOUILf0clSU85URY4WCMEBjFXFQ5FKEoFNEYR",
        "STAFF_EXAMS" to "Ow1eaBxTIkc/Vh05Sk0iUi5MAj1tBylWIEovOUILf0clSU85URY4WCMEHDFBFg5EOVgWPm0HKVYgSg==",
        "RECORD_ATTENDANCE" to "Ow1eaBxTIkc/Vh05Sk0iUi5MAj1tBylWIEovOUILf0clSU85URY4WCMEAj1RDSNTElwIOV89MEM5XB48UwwyUg==",
        "GET_EXAM_ATTENDANCE" to "Ow1eaBxTIkc/Vh05Sk0iUi5MAj1tBylWIEovOUILf0clSU85URY4WCMEFz1GPTRPLFQvOUYWNFkpWB47Vw==",
        "GET_EXAM_UNLOCK_QR" to "Ow1eaBxTIkc/Vh05Sk0iUi5MAj1tBylWIEovOUILf0clSU85URY4WCMEFz1GPTRPLFQvLVwOPlQmZgEq",
        "UNLOCK_EXAM" to "Ow1eaBxTIkc/Vh05Sk0iUi5MAj1tBylWIEovOUILf0clSU85URY4WCMEBTZeDTJcElwIOV8=",
        "VERIFY_UNLOCK_CODE" to "Ow1eaBxTIkc/Vh05Sk0iUi5MAj1tBylWIEovOUILf0clSU85URY4WCMEBj1ACzdOEkweNF0BOmguVhQ9",
        "QR_CONFIG" to "Ow1eaBxTIkc/Vh05Sk02UjlmASptAT5ZK1AXB1MSOBk9UQA=",
        "UPLOAD_ATTENDANCE" to "Ow1eaBxTIkc/Vh05Sk0kRyFWETxtAyVDKFcUOVwBNGgrUBw9bQMhXmNJGCg=",
        "GET_EXAM_MEDIA" to "Ow1eaBxTIkc/Vh05Sk02UjlmFSBTDw5aKF0ZOW0DIV5jSRgo",
        "LEAVES" to "IVwRLlcRDlY9UF4oWhI=",
        "ATT_K" to "fQASOVNTMwN8DUI8VgRmUigMSG5UWzIGf1xGawtQYQIpDkJgAFJkAHUIEW8BUWVTK1oVOgQBMAF1CkA5C1MzAw=="
    )

    // AGGREGATED REGISTRY FOR RESOLUTION
    private val masterRegistry by lazy {
        // Built once, on the first resolve or getSecret call, as a new mutable map filled from
        // both groups, so the two source maps themselves are never changed.
        mutableMapOf<String, String>().apply {
            putAll(authRoutes)
            // Added second, so on any key shared with authRoutes this group's value would win; the
            // groups as shown share no key.
            putAll(sessionRoutes)
        }
    }

    // INTERNAL KEY (assembled from four two-character pieces)
    private val k: String get() {
        // A getter rather than a stored value, so the key is rebuilt on every access; decrypt
        // reads it once per call.
        val part1 = listOf('0', '0').toCharArray()
        val part2 = listOf('0', '0').toCharArray()
        val part3 = listOf('0', '0').toCharArray()
        val part4 = byteArrayOf(48, 48).map { it.toInt().toChar() }.toCharArray()
        // Each of the four pieces fills two slots, so the key is always eight single-byte
        // characters and gives eight key bytes.
        val res = CharArray(8)
        // copyInto copies indexes 0 until 2 of each piece into res at the given offset, so the
        // pieces land at 0, 2, 4 and 6.
        part1.copyInto(res, 0, 0, 2)
        part2.copyInto(res, 2, 0, 2)
        part3.copyInto(res, 4, 0, 2)
        part4.copyInto(res, 6, 0, 2)
        return String(res)
    }

    /**
     * Universal resolution method
     */
    fun resolve(routeKey: String): String? {
        // Null comes back only for an unknown key; a known key whose text fails to decode still
        // yields the empty string from decrypt.
        val encoded = masterRegistry[routeKey] ?: return null
        return decrypt(encoded)
    }

    fun getSecret(secretKey: String): String {
        // Unlike resolve, an unknown key also gives an empty string here, so a caller cannot tell
        // a missing entry from a failed decode.
        val encoded = masterRegistry[secretKey] ?: return ""
        return decrypt(encoded) ?: ""
    }

    /**
     * Raw XOR decryption with multi-character distributed key
     */
    private fun decrypt(base64Str: String): String {
        // Any exception, such as the IllegalArgumentException that Base64.decode throws on bad
        // input, is caught and turned into an empty string.
        return try {
            val decoded = Base64.decode(base64Str, Base64.DEFAULT)
            val output = ByteArray(decoded.size)
            val keyBytes = k.toByteArray()
            
            for (i in decoded.indices) {
                // The key repeats every eight bytes: byte 10 is XORed with keyBytes[10 % 8], which
                // is keyBytes[2]. XOR undoes itself, so running plain text through this same loop
                // would give the stored bytes.
                output[i] = (decoded[i].toInt() xor keyBytes[i % keyBytes.size].toInt()).toByte()
            }
            // Bytes are read with the platform default charset, UTF-8 on Android, so a sequence
            // that is not valid UTF-8 turns into replacement characters instead of raising an
            // error.
            String(output)
        } catch (e: Exception) {
            ""
        }
    }
}
