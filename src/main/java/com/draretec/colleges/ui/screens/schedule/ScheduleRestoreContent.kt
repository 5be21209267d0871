/*
 * Builds the restore dialog body from state holders owned by the caller, so every selection, list
 * and loading flag it reads or changes lives outside this composable. The course menu is given the
 * file selection, file list and file-loading flag along with the view model. The file menu only
 * gets the file selection and list. The progress bar and the details block are driven purely by
 * those shared values on each recomposition.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.draretec.colleges.data.manager.AttendanceUploadManager.BackupCourseInfo
import com.draretec.colleges.data.manager.AttendanceUploadManager.BackupFileInfo
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel

/**
 * Restore dialog body: course and backup file pickers, a progress bar while
 * either list is loading, and the details of the chosen backup file.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ScheduleRestoreContent(
    selectedRestoreCourse: MutableState<BackupCourseInfo?>,
    restoreCourses: MutableState<List<BackupCourseInfo>>,
    viewModel: ScheduleViewModel,
    selectedRestoreFile: MutableState<BackupFileInfo?>,
    restoreFiles: MutableState<List<BackupFileInfo>>,
    isLoadingRestoreFiles: MutableState<Boolean>,
    isLoadingRestoreCourses: MutableState<Boolean>
) {
    // Children are stacked with a fixed 12dp gap between them and aligned to the start edge.
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "اختر المادة والملف المطلوب",
            fontSize = 14.sp
        )
        // The expansion flag survives recomposition but starts collapsed again whenever this
        // composable re-enters composition. The same state object drives the box through the
        // delegate below and is also handed whole to the item composable, so both read and write
        // one value.
        val expandedCourse = remember { mutableStateOf(false) }
        var courseMenu by expandedCourse
        ExposedDropdownMenuBox(
            expanded = courseMenu,
            onExpandedChange = { courseMenu = it }
        ) {
            // The items receive the file-side state as well as the course state, so choosing a
            // course can affect the file picker through these shared holders.
            ScheduleCourseMenuItems(
                selectedRestoreCourse = selectedRestoreCourse,
                courseMenu = expandedCourse,
                restoreCourses = restoreCourses,
                viewModel = viewModel,
                selectedRestoreFile = selectedRestoreFile,
                restoreFiles = restoreFiles,
                isLoadingRestoreFiles = isLoadingRestoreFiles
            )
        }

        // This flag is separate from the course flag, so each menu opens and closes independently
        // of the other.
        val expandedFile = remember { mutableStateOf(false) }
        var fileMenu by expandedFile
        ExposedDropdownMenuBox(
            expanded = fileMenu,
            onExpandedChange = { fileMenu = it }
        ) {
            ScheduleFileMenuItems(
                selectedRestoreFile = selectedRestoreFile,
                fileMenu = expandedFile,
                restoreFiles = restoreFiles
            )
        }

        // The bar shows while either list is loading and disappears only when both flags are
        // false.
        if (isLoadingRestoreCourses.value || isLoadingRestoreFiles.value) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }

        // Details appear only once a file is selected. Each field that is null shows the same
        // fallback text instead of the word null.
        selectedRestoreFile.value?.let { file ->
            Text(
                text = "القسم: ${file.departmentName ?: "غير محدد"}",
                fontSize = 13.sp
            )
            Text(
                text = "المرحلة: ${file.stageName ?: "غير محدد"}",
                fontSize = 13.sp
            )
            Text(
                text = "الشعب: ${file.sectionNames ?: "غير محدد"}",
                fontSize = 13.sp
            )
            Text(
                text = "تاريخ النسخ: ${file.backupDate ?: "غير محدد"}",
                fontSize = 13.sp
            )
            Text(
                text = "تاريخ الإنشاء: ${file.createdAt ?: "غير محدد"}",
                fontSize = 13.sp
            )
        }
    }
}
