/*
 * A small course choice made of id, code and title, all required strings.
 */
package com.draretec.colleges.data.api

data class CourseOption(
    val id: String,
    val code: String,
    val title: String
)
