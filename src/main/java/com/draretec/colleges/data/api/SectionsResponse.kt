/*
 * Carries a success flag, an optional section list and a message.
 */
package com.draretec.colleges.data.api

import com.draretec.colleges.data.models.Section

data class SectionsResponse(
    val success: Boolean,
    val sections: List<Section>?,
    val message: String?
)
