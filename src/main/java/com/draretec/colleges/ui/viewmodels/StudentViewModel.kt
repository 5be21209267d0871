/*
 * Exposes the student data held by StudentRepository to the UI and reports load outcomes to
 * DataLoadStatusManager. The state flows are the repository's own, so the UI observes repository
 * state directly. Loads run in viewModelScope, and after a full teacher load the repository's
 * count and error decide the reported status.
 */
package com.draretec.colleges.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.manager.DataLoadStatusManager
import com.draretec.colleges.data.manager.DataType
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.data.repository.StudentRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class StudentViewModel @Inject constructor(
    private val studentRepository: StudentRepository,
    private val dataLoadStatusManager: DataLoadStatusManager
) : ViewModel() {

    // الحالة مشتركة مباشرة مع المستودع
    val students: StateFlow<List<Student>> = studentRepository.students
    val isLoading: StateFlow<Boolean> = studentRepository.isLoading
    val errorMessage: StateFlow<String?> = studentRepository.errorMessage
    val allStudentsLoaded: StateFlow<Boolean> = studentRepository.allStudentsLoaded

    init {
        // تحديث الحالة الأولية إذا كانت البيانات محملة مسبقاً
        viewModelScope.launch {
            // A nonzero count at creation means students are already in the repository, so the
            // status is marked loaded with no error and nothing is fetched.
            if (studentRepository.getLoadedStudentsCount() > 0) {
                dataLoadStatusManager.updateLoadStatus(DataType.STUDENTS, true, null)
            }
        }
    }

    // دوال جلب البيانات
    fun loadAllStudentsForTeacher() {
        viewModelScope.launch {
            studentRepository.loadAllStudentsForTeacher()

            // These are read after the suspending load returns, so they reflect that load's
            // result.
            val count = studentRepository.getLoadedStudentsCount()
            val errorMessage = studentRepository.errorMessage.value

            // Login-required messages are detected by substring, and only they are passed on. Any
            // other repository error is dropped from the status.
            val isAuthError =
                errorMessage?.contains("يجب تسجيل الدخول", ignoreCase = true) == true ||
                errorMessage?.contains("يجب تسجيل الدخول أولاً", ignoreCase = true) == true

            // With an auth error, that message is kept; with no auth error and 0 students, the
            // no-data message is used; with 12 students, the error is null.
            val finalErrorMessage = if (isAuthError) errorMessage else {
                when {
                    count == 0 -> "لا توجد بيانات طلاب"
                    else -> null
                }
            }

            // The success flag depends only on the count, so an auth error with students already
            // loaded still reports success, with the message attached.
            dataLoadStatusManager.updateLoadStatus(
                DataType.STUDENTS,
                count > 0,
                finalErrorMessage
            )
        }
    }

    /**
     * Unlike the teacher load, this does not update the load-status manager.
     */
    fun loadStudentsForSection(sectionId: String) {
        viewModelScope.launch {
            studentRepository.loadStudentsForSection(sectionId)
        }
    }

    // دوال مساعدة
    fun getLoadedStudentsCount(): Int = studentRepository.getLoadedStudentsCount()

    fun findStudent(barcode: String): Student? = studentRepository.findStudent(barcode)

    fun findStudents(name: String): List<Student> = studentRepository.findStudents(name)

    fun getStudents(sectionName: String): List<Student> = studentRepository.getStudents(sectionName)

    fun clearAllStudentsCache() {
        viewModelScope.launch {
            studentRepository.clearAllStudentsCache()
        }
    }
}
