/*
 * Reply to a library upload: an ok flag plus optional file_id, message and error text.
 */
package com.draretec.colleges.data.models

import com.google.gson.annotations.SerializedName

data class LibraryUploadResponse(
    val ok: Boolean,
    @SerializedName("file_id") val fileId: String? = null,
    val message: String? = null,
    val error: String? = null
)
