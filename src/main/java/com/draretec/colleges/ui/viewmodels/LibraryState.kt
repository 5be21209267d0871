/*
 * Holds one immutable snapshot of a library screen: the loaded lists from universities down to
 * files, the selection at each level, search text, messages and download state. Every property has
 * a default, so LibraryState() is an empty, idle, online state with nothing selected, and updates
 * come from copy().
 */
package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.models.LibraryCourse
import com.draretec.colleges.data.models.LibraryDepartment
import com.draretec.colleges.data.models.LibraryFile
import com.draretec.colleges.data.models.LibraryStage
import com.draretec.colleges.data.models.LibraryUniversity
import java.io.File

data class LibraryState(
    val isLoading: Boolean = false,
    val files: List<LibraryFile> = emptyList(),
    val universities: List<LibraryUniversity> = emptyList(),
    val departments: List<LibraryDepartment> = emptyList(),
    val stages: List<LibraryStage> = emptyList(),
    val courses: List<LibraryCourse> = emptyList(),
    val errorMessage: String? = null,
    val successMessage: String? = null,
    val isOfflineMode: Boolean = false,
    
    // Selection states
    val selectedUniversityId: String? = null,
    val selectedDepartmentId: String? = null,
    val selectedStageId: String? = null,
    val selectedCourseId: String? = null,
    val searchText: String = "",
    
    // Download/Upload states
    val downloadingFileId: String? = null,
    val downloadProgress: Map<String, Double> = emptyMap(),
    val selectedFileForViewing: File? = null,
    val selectedFileTitle: String = ""
)
