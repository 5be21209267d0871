/*
 * Linked student record parsed by Gson, which maps photo_url and is_primary from snake_case;
 * @Parcelize generates the Parcel code, and every field except id and name is nullable.
 */
package com.draretec.colleges.data.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class LinkedStudent(
    val id: String,
    val name: String,
    val email: String?,
    val barcode: String?,
    @SerializedName("photo_url") val photoUrl: String?,
    val relationship: String?,
    @SerializedName("is_primary") val isPrimary: Boolean?,
    val university: University?,
    val department: Department?
) : Parcelable
