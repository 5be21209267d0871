/*
 * A team with its course and projects; Gson maps the course fields from snake_case JSON keys.
 */
package com.draretec.colleges.data.models

import com.google.gson.annotations.SerializedName

data class Team(
    val id: String,
    val name: String,
    @SerializedName("course_title")
    val courseTitle: String,
    @SerializedName("course_code")
    val courseCode: String,
    val projects: List<Project>
)
