package com.draretec.colleges.ui.viewmodels

/**
 * Singleton function object whose invocation drops both the success flag and message.
 */
internal object BackupLocalSessionsNowCallback : (Boolean, String) -> Unit {
    override fun invoke(
        success: Boolean,
        message: String
    ) {
    }
}
