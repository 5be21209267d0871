/*
 * Formats one byte as two lowercase hex digits, e.g. 10 → "0a", -1 → "ff".
 */
package com.draretec.colleges.data.repository

private object DownloadExamSignatureHex : Function1<Byte, CharSequence> {
    override fun invoke(b: Byte): CharSequence {
        return "%02x".format(b)
    }
}
