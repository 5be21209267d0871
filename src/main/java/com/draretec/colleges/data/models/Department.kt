/*
 * Parcelable department id and name, so it can travel in a Bundle or Intent.
 */
package com.draretec.colleges.data.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Department(
    val id: String,
    val name: String
) : Parcelable
