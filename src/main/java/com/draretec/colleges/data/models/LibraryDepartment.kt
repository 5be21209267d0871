/*
 * Library department read by Gson, optionally linked to a university_id.
 */
package com.draretec.colleges.data.models

import com.google.gson.annotations.SerializedName

data class LibraryDepartment(
    val id: String,
    val name: String,
    @SerializedName("university_id") val universityId: String? = null
)
