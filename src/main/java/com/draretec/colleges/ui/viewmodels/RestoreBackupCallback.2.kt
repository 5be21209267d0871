package com.draretec.colleges.ui.viewmodels

/**
 * Invoking it has no effect; the restore flag and message are dropped.
 */
internal object RestoreBackupCallback : (Boolean, String) -> Unit {
    override fun invoke(
        success: Boolean,
        message: String
    ) {
    }
}
