/*
 * Wraps a file-list reply: an ok flag with optional files or an error message.
 */
package com.draretec.colleges.data.models

data class LibraryFilesResponse(
    val ok: Boolean,
    val files: List<LibraryFile>? = null,
    val error: String? = null
)
