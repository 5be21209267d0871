/*
 * Ignores both the success flag and the message from a restore.
 */
package com.draretec.colleges.ui.viewmodels

object RestoreBackupCallback : (Boolean, String) -> Unit {

    override fun invoke(success: Boolean, message: String) {
    }
}
