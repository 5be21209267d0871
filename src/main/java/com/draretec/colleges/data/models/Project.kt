/*
 * Gson-mapped project with an optional description and due date, plus its grade columns.
 */
package com.draretec.colleges.data.models

import com.google.gson.annotations.SerializedName

data class Project(
    val id: String,
    val title: String,
    val description: String?,
    @SerializedName("due_date") val dueDate: String?,
    val grades: List<GradeColumn>
)
