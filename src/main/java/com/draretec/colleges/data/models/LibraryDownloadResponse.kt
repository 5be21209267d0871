/*
 * Library download reply. Gson maps url to downloadUrl and file_name to fileName, and error
 * explains a false ok.
 */
package com.draretec.colleges.data.models

import com.google.gson.annotations.SerializedName

data class LibraryDownloadResponse(
    val ok: Boolean,
    @SerializedName("url") val downloadUrl: String? = null,
    @SerializedName("file_name") val fileName: String? = null,
    val error: String? = null
)
