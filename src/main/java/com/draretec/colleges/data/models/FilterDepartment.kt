/*
 * A plain department id and name pair, not Parcelable.
 */
package com.draretec.colleges.data.models

data class FilterDepartment(
    val id: String,
    val name: String
)
