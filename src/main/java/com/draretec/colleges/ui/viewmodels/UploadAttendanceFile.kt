/*
 * Normalizes a schedule id and asks the upload manager to upload that one session. It passes
 * forceUpload through and hands the outcome to onResult.
 */
package com.draretec.colleges.ui.viewmodels

suspend fun ScheduleViewModel.uploadAttendanceFileNow(
    scheduleId: String,
    forceUpload: Boolean,
    onResult: (Boolean, String) -> Unit
) {
    // Strip every leading "local_" prefix before uploading
    var normalizedScheduleId = scheduleId
    // A loop rather than a single removePrefix, so "local_local_7" becomes "7". An id without the
    // prefix passes through unchanged.
    while (normalizedScheduleId.startsWith("local_")) {
        normalizedScheduleId = normalizedScheduleId.removePrefix("local_")
    }

    val (ok, msg) = uploadManager.uploadSpecificSession(normalizedScheduleId, forceUpload)
    onResult(ok, msg)
}
