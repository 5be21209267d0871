/*
 * Gson maps a section filter option here; stage_id and section_type fill camel-case names, and
 * shift is optional.
 */
package com.draretec.colleges.data.models

import com.google.gson.annotations.SerializedName

data class FilterSection(
    val id: String,
    val name: String,
    @SerializedName("stage_id")
    val stageId: String? = null,
    val shift: String? = null,
    @SerializedName("section_type")
    val sectionType: String? = null
)
