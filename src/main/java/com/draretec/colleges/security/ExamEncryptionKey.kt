/*
 * Holds eight private key fragments and exposes them only as two module-internal strings, each
 * joining four fragments in a fixed order.
 */
package com.draretec.colleges.security

/**
 * First half of the exam encryption key.
 */
object ExamEncryptionKey {

    // ── Key material (placeholder values) ─────────────────────────────────────

    private const val keyFragmentA0 = "0000"
    private const val keyFragmentA1 = "0000"
    private const val keyFragmentA2 = "0000"
    private const val keyFragmentA3 = "0000"
    private const val keyFragmentA4 = "0000"
    private const val keyFragmentA5 = "0000"
    private const val keyFragmentA6 = "0000"
    private const val keyFragmentA7 = "0000"

    /**
     * Joins A0 through A3 in that order, so reordering or editing any of them changes the returned
     * string.
     */
    internal fun partA(): String =
        "$keyFragmentA0$keyFragmentA1$keyFragmentA2$keyFragmentA3"

    /**
     * Built the same way from A4 through A7, so it shares no fragment with partA.
     */
    internal fun partB(): String =
        "$keyFragmentA4$keyFragmentA5$keyFragmentA6$keyFragmentA7"

    // ── Other constants ───────────────────────────────────────────────────────

    private const val MAX_RETRY = "3"

    private const val PAGE_SIZE = "20"

    private const val SCHEMA_VER = "4"

    private const val BUILD_TS = "20260101"
}
