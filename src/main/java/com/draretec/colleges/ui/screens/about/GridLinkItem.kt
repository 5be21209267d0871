/*
 * Bundles a title, optional subtitle, vector icon and click callback into one value.
 */
package com.draretec.colleges.ui.screens.about

import androidx.compose.ui.graphics.vector.ImageVector

internal data class GridLinkItem(
    val title: String,
    val subtitle: String?,
    val icon: ImageVector,
    val onClick: () -> Unit
)
