/*
 * Bundles the filter option lists from one reply; when a list is left out in a Kotlin constructor
 * call, it defaults to empty, and shifts holds plain strings.
 */
package com.draretec.colleges.data.models

data class FilterOptionsResponse(
    val success: Boolean,
    val departments: List<FilterDepartment> = emptyList(),
    val stages: List<FilterStage> = emptyList(),
    val courses: List<FilterCourse> = emptyList(),
    val sections: List<FilterSection> = emptyList(),
    val shifts: List<String> = emptyList(),
    val message: String? = null
)
