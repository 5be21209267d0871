/*
 * Turns each byte into two lowercase hex digits, e.g. -1 gives "ff".
 */
package com.draretec.colleges.ui.viewmodels

internal object Md5ByteHex : ((Byte) -> CharSequence) {
    override fun invoke(value: Byte): CharSequence = "%02x".format(value)
}
