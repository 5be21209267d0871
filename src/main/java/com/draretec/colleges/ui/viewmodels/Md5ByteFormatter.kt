/*
 * Turns one byte into two lowercase hex digits: 10 gives "0a".
 */
package com.draretec.colleges.ui.viewmodels

internal object Md5ByteFormatter : (Byte) -> CharSequence {
    override fun invoke(it: Byte): CharSequence = "%02x".format(it)
}
