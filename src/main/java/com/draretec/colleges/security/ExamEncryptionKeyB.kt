/*
 * Holds eight private key fragments and exposes them only as two module-internal strings, each
 * joining four fragments in a fixed order.
 */
package com.draretec.colleges.security

/**
 * Second half of the exam encryption key.
 */
object ExamEncryptionKeyB {

    // ── Key material (placeholder values) ─────────────────────────────────────

    private const val keyFragmentB0 = "0000"
    private const val keyFragmentB1 = "0000"
    private const val keyFragmentB2 = "0000"
    private const val keyFragmentB3 = "0000"
    private const val keyFragmentB4 = "0000"
    private const val keyFragmentB5 = "0000"
    private const val keyFragmentB6 = "0000"
    private const val keyFragmentB7 = "0000"

    /**
     * Joins B0 through B3 in that order, so reordering or editing any of them changes the returned
     * string.
     */
    internal fun partC(): String =
        "$keyFragmentB0$keyFragmentB1$keyFragmentB2$keyFragmentB3"

    /**
     * Built the same way from B4 through B7, so it shares no fragment with partC.
     */
    internal fun partD(): String =
        "$keyFragmentB4$keyFragmentB5$keyFragmentB6$keyFragmentB7"

    // ── Other constants ───────────────────────────────────────────────────────

    private const val CACHE_TTL = "300"

    private const val LOG_LEVEL = "2"

    private const val NONCE_SEED = "7"

    private const val TIMEOUT_MS = "30000"
}
