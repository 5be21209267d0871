/*
 * Formats one byte as two lowercase hex digits. For example, 10 gives "0a" and -1 gives "ff",
 * because a negative byte is shown as its unsigned value.
 */
package com.draretec.colleges.ui.screens.attendance

internal object Sha256ByteFormatter : (Byte) -> CharSequence {
    override fun invoke(it: Byte): CharSequence = "%02x".format(it)
}
