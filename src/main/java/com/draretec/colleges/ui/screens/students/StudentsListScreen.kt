package com.draretec.colleges.ui.screens.students

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.ui.viewmodels.ProfileViewModel

/** A teacher's students (route STUDENTS), with their count and a refresh. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StudentsListScreen(profileViewModel: ProfileViewModel, onNavigateBack: () -> Unit) {
    val students by profileViewModel.students.collectAsState()
    val isLoading by profileViewModel.studentsLoading.collectAsState()
    val error by profileViewModel.studentsError.collectAsState()
    LaunchedEffect(Unit) { if (students.isEmpty()) profileViewModel.loadAllStudentsForTeacher() }
    Scaffold(topBar = { TopAppBar(title = { Text("طلابي") }, navigationIcon = { NavigateBackIcon(onNavigateBack)() }) }) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item { StudentsItemContent(students, isLoading, profileViewModel)(this) }
            error?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
            val renderer = StudentsItemRenderer(students)
            items(students.size, key = StudentsItemsKeyLookup({ (it as Student).id }, students),
                contentType = StudentsItemsTypeLookup(NullItemKey, students)) { renderer(this, it) }
        }
    }
}

@Composable
fun StudentCard(student: Student) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Text(student.name, fontWeight = FontWeight.Bold)
            student.barcode?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            val place = listOfNotNull(student.department, student.stageName, student.sectionName).joinToString(" - ")
            if (place.isNotEmpty()) Text(place, style = MaterialTheme.typography.bodySmall)
        }
    }
}
