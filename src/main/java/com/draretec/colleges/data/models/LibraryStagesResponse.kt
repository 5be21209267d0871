/*
 * Reply for a stage list: an ok flag, optional stages and optional error text.
 */
package com.draretec.colleges.data.models

data class LibraryStagesResponse(
    val ok: Boolean,
    val stages: List<LibraryStage>? = null,
    val error: String? = null
)
