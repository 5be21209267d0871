/*
 * Shows the signed-in student's teams with each project's grades, driven by the view model's
 * uiState flow. The screen collects that flow and switches between a spinner, an error with a
 * retry button, an empty-list message, or a lazy list built by TeamGradesListContent. The refresh
 * action in the top bar goes through FetchTeamGradesAction. TeamCard renders one team: its name
 * and course, then every project with optional description and due date, and one row per grade
 * column.
 */
package com.draretec.colleges.ui.screens.projects

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.draretec.colleges.data.models.Team
import com.draretec.colleges.ui.viewmodels.StudentTeamGradesViewModel
import com.draretec.colleges.ui.viewmodels.TeamGradesUiState

/** The student's teams and their project grades (route TEAM_GRADES). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StudentTeamGradesScreen(viewModel: StudentTeamGradesViewModel = hiltViewModel()) {
    // collectAsState recomposes the screen on each new uiState emission, so the when block below
    // always reflects the latest state.
    val uiState by viewModel.uiState.collectAsState()
    val colorScheme = MaterialTheme.colorScheme
    Scaffold(topBar = {
        TopAppBar(title = { Text("درجات المشاريع", fontWeight = FontWeight.Bold) }, actions = {
            IconButton(onClick = FetchTeamGradesAction(viewModel)) { RefreshIconContent(colorScheme).invoke() }
        })
    }) { padding ->
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            // Binding uiState to s lets each branch smart-cast it and read its own fields, such as
            // message or teams.
            when (val s = uiState) {
                is TeamGradesUiState.Loading -> CircularProgressIndicator()
                is TeamGradesUiState.Error -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(s.message, color = colorScheme.error, modifier = Modifier.padding(16.dp))
                    // Retry goes through FetchTeamGradesRetryAction, which is separate from the
                    // top-bar refresh action.
                    Button(onClick = FetchTeamGradesRetryAction(viewModel), content = lambda1)
                }
                is TeamGradesUiState.Success ->
                    if (s.teams.isEmpty()) Text("لا توجد فرق مسجلة")
                    else LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp), content = TeamGradesListContent(s.teams))
            }
        }
    }
}

/** One team: its course, then each project with its grade columns. */
@Composable
fun TeamCard(team: Team, index: Int) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(team.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text(team.courseTitle, style = MaterialTheme.typography.bodyMedium)
            TeamCardTextContent(team).invoke()
            // Each project is preceded by a divider, so the first one is also set apart from the
            // team header.
            team.projects.forEach { project ->
                HorizontalDivider()
                Text(project.title, fontWeight = FontWeight.SemiBold)
                // A null description or due date adds no Text at all rather than an empty line.
                project.description?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                project.dueDate?.let { Text("موعد التسليم: $it", style = MaterialTheme.typography.bodySmall) }
                project.grades.forEach { g ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        // Weight is shown as a percentage label, so a column named Midterm with
                        // weight 30 reads "Midterm (30%)".
                        Text("${g.columnName} (${g.weight}%)")
                        // A null grade shows a fixed placeholder text in place of a value;
                        // feedback below is likewise skipped when null.
                        Text(g.grade ?: "لم ترصد بعد", fontWeight = FontWeight.Bold)
                    }
                    g.feedback?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                }
            }
        }
    }
}
