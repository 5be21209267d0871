/*
 * Shows a team's course code as small body text in the theme's onSurfaceVariant color, padded 8dp
 * horizontally and 4dp vertically.
 */
package com.draretec.colleges.ui.screens.projects

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.draretec.colleges.data.models.Team

class TeamCardTextContent(private val team: Team) {
    @Composable
    fun invoke() {
        Text(
            text = this.team.courseCode,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
        )
    }
}
