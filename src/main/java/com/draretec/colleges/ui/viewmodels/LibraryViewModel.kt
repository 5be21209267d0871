/*
 * Holds a library screen's state in one MutableStateFlow and exposes it read-only. Choosing a
 * university, department or stage clears the narrower selections below it, reloads the dependent
 * list where there is one, and reloads files. Files come from the repository and are saved
 * locally; if that fails, the saved metadata is read back and offline mode is set. Search text and
 * course choice are applied on demand over the loaded files, and course options are derived from
 * those files. Downloads check for a local copy first, then fetch a URL, track progress per file
 * id, and either call back or set the file to view.
 */
package com.draretec.colleges.ui.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.models.LibraryCourse
import com.draretec.colleges.data.models.LibraryFile
import com.draretec.colleges.data.repository.LibraryRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class LibraryViewModel @Inject constructor(
    private val repository: LibraryRepository
) : ViewModel() {

    /**
     * Each update copies the current value and assigns the copy, so fields not named in a copy
     * keep their previous values.
     */
    private val _uiState = MutableStateFlow(LibraryState())
    val state: StateFlow<LibraryState> = _uiState.asStateFlow()
    /**
     * uiState simply returns state, so both names expose the same read-only flow.
     */
    val uiState: StateFlow<LibraryState>
        get() = state

    // يمنع تشغيل loadFiles() أكثر من مرة في نفس الوقت
    private var isLoadingFiles = false

    /**
     * Handle of the current loadFiles coroutine, kept so that the next call can cancel it before
     * starting another.
     */
    private var loadFilesJob: Job? = null

    /**
     * Files start loading as soon as the view model is created, using whatever selections the
     * default LibraryState holds; universities are not loaded here.
     */
    init {
        loadFiles()
    }

    /**
     * On failure the error is only printed, and the universities list keeps its previous value.
     */
    fun loadUniversities() {
        viewModelScope.launch {
            repository.getUniversities()
                .onSuccess { universities ->
                    _uiState.value = _uiState.value.copy(universities = universities)
                }
                .onFailure { error ->
                    println("❌ LibraryViewModel: فشل في تحميل الجامعات: ${error.message}")
                }
        }
    }

    fun loadDepartments() {
        viewModelScope.launch {
            // The selected university may be null and is passed to the repository as is.
            val universityId = _uiState.value.selectedUniversityId
            repository.getDepartments(universityId)
                .onSuccess { departments ->
                    _uiState.value = _uiState.value.copy(departments = departments)
                }
                .onFailure { error ->
                    println("❌ LibraryViewModel: فشل في تحميل الأقسام: ${error.message}")
                }
        }
    }
    /**
     * With no department selected, stages are cleared at once and no request is made; on a failed
     * request the previous stages stay in place.
     */
    fun loadStages() {
        val departmentId = _uiState.value.selectedDepartmentId
        if (departmentId == null) {
            _uiState.value = _uiState.value.copy(stages = emptyList())
            return
        }
        
        viewModelScope.launch {
            repository.getStages(departmentId)
                .onSuccess { stages ->
                    _uiState.value = _uiState.value.copy(stages = stages)
                }
                .onFailure { error ->
                    println("❌ LibraryViewModel: فشل في تحميل المراحل: ${error.message}")
                }
        }
    }

    /**
     * None of the setters here call this method. With no department selected, courses are cleared
     * without a request; the stage id may be null and is passed through unchanged.
     */
    fun loadCourses() {
        val departmentId = _uiState.value.selectedDepartmentId
        if (departmentId == null) {
            _uiState.value = _uiState.value.copy(courses = emptyList())
            return
        }
        
        viewModelScope.launch {
            val stageId = _uiState.value.selectedStageId
            repository.getCourses(departmentId, stageId)
                .onSuccess { courses ->
                    _uiState.value = _uiState.value.copy(courses = courses)
                }
                .onFailure { error ->
                    println("❌ LibraryViewModel: فشل في تحميل المقررات: ${error.message}")
                }
        }
    }

    fun loadFiles() {
        // A second call made while a load is in flight cancels that load and starts a new one,
        // so the latest university, department and stage ids are used.
        if (isLoadingFiles) {
            println("⚠️ LibraryViewModel: loadFiles() قيد التنفيذ بالفعل، تم إلغاء التحميل السابق")
        }
        loadFilesJob?.cancel()
        
        // isLoadingFiles only controls the warning above; the new job sets it again, so a
        // cancelled job that never reaches its last line leaves no lasting effect.
        loadFilesJob = viewModelScope.launch {
            // منع الاستدعاءات المتكررة
            isLoadingFiles = true
            
            // isOfflineMode is reset on every attempt and set back to true only by loadLocalFiles, so
            // it reflects the latest attempt only.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null, isOfflineMode = false)
            
            // The ids are read inside the coroutine after the reset, so they reflect the
            // selections at the moment the load starts.
            val universityId = _uiState.value.selectedUniversityId
            val departmentId = _uiState.value.selectedDepartmentId
            val stageId = _uiState.value.selectedStageId
            
            // The fourth filter is left null, so the course is not sent to the server; course
            // filtering happens locally in getFilteredFiles.
            repository.getFiles(universityId, departmentId, stageId, null)
                .onSuccess { files ->
                    _uiState.value = _uiState.value.copy(
                        files = files,
                        isLoading = false,
                        errorMessage = null
                    )
                    
                    // حفظ البيانات الوصفية محلياً
                    repository.saveFilesMetadata(files)
                    
                    // By this point the list has already been saved through saveFilesMetadata;
                    // that saved copy is what loadLocalFiles reads back after a later failure.
                    println("✅ LibraryViewModel: تم تحميل ${files.size} ملف بنجاح")
                    println("📋 LibraryViewModel: الملفات المحملة: ${files.map { it.title }}")
                }
                .onFailure { error ->
                    println("❌ LibraryViewModel: فشل في تحميل الملفات: ${error.message}")
                    // تحميل الملفات من التخزين المحلي كبديل
                    loadLocalFiles()
                }
            
            // This line runs after either branch. On failure, isLoading is still true here,
            // because loadLocalFiles works in its own coroutine and clears it there.
            isLoadingFiles = false
        }
    }

    /**
     * Department and stage are cleared because they belong to the previous university. After that,
     * departments and files are reloaded, but stages and courses are not.
     */
    fun setSelectedUniversityId(universityId: String?) {
        _uiState.value = _uiState.value.copy(
            selectedUniversityId = universityId,
            selectedDepartmentId = null,
            selectedStageId = null
        )
        loadDepartments()
        loadFiles()
    }

    /**
     * Because loadStages runs after the copy, it sees the new department; when that department is
     * null, the stages list is emptied.
     */
    fun setSelectedDepartmentId(departmentId: String?) {
        _uiState.value = _uiState.value.copy(
            selectedDepartmentId = departmentId,
            selectedStageId = null
        )
        loadStages()
        loadFiles()
    }

    /**
     * Only files depend on the stage here, so only they are reloaded.
     */
    fun setSelectedStageId(stageId: String?) {
        _uiState.value = _uiState.value.copy(selectedStageId = stageId)
        loadFiles()
    }

    /**
     * This is the fallback for a failed remote load. It replaces files with the saved metadata
     * without filtering it by the current selections, and marks the state as offline.
     */
    private fun loadLocalFiles() {
        viewModelScope.launch {
            val files = repository.getLocalFilesMetadata()
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                isOfflineMode = true,
                files = files
            )
            println("✅ LibraryViewModel: تم تحميل ${files.size} ملف محلي")
        }
    }

    /**
     * Course selection triggers no reload; it only changes what getFilteredFiles returns.
     */
    fun setSelectedCourseId(courseId: String?) {
        _uiState.value = _uiState.value.copy(selectedCourseId = courseId)
    }

    fun setSearchText(text: String) {
        _uiState.value = _uiState.value.copy(searchText = text)
    }

    /**
     * Applies the search filter and then the course filter to the loaded list on every call,
     * reading the current state; the result is not stored. For example, search "ALG" becomes "alg"
     * and matches the title "Linear Algebra"; then, with course id "Math 1", only files whose
     * courseTitle or courseCode equals "Math 1" exactly are kept.
     */
    fun getFilteredFiles(): List<LibraryFile> {
        var files = _uiState.value.files
        
        // طباعة تصحيحية
        println("🔍 LibraryViewModel: filteredFiles - إجمالي الملفات: ${files.size}")
        println("🔍 LibraryViewModel: searchText: '${_uiState.value.searchText}'")
        println("🔍 LibraryViewModel: selectedCourseId: '${_uiState.value.selectedCourseId}'")
        
        // فلترة حسب النص البحثي
        if (_uiState.value.searchText.isNotEmpty()) {
            // Both sides are lowercased. A null description, course title or code counts as no
            // match, because the comparison requires == true.
            val searchText = _uiState.value.searchText.lowercase()
            files = files.filter { file ->
                file.title.lowercase().contains(searchText) ||
                file.description?.lowercase()?.contains(searchText) == true ||
                file.courseTitle?.lowercase()?.contains(searchText) == true ||
                file.courseCode?.lowercase()?.contains(searchText) == true
            }
            println("🔍 LibraryViewModel: بعد البحث - الملفات المفلترة: ${files.size}")
        }
        
        // فلترة حسب المقرر
        if (_uiState.value.selectedCourseId?.isNotEmpty() == true) {
            files = files.filter { file ->
                file.courseTitle == _uiState.value.selectedCourseId ||
                file.courseCode == _uiState.value.selectedCourseId
            }
            println("🔍 LibraryViewModel: بعد فلترة المقرر - الملفات المفلترة: ${files.size}")
        }
        
        println("✅ LibraryViewModel: النتيجة النهائية: ${files.size} ملف")
        return files
    }

    fun getAvailableCourses(): List<LibraryCourse> {
        // Files are grouped by non-empty courseTitle, and each group becomes one course whose id
        // and title are that title. For example, two "Physics" files and one "Math" file give two
        // courses, sorted as Math, Physics.
        val coursesFromFiles = _uiState.value.files
            .filter { !it.courseTitle.isNullOrEmpty() }
            .groupBy { it.courseTitle!! }
            .map { (courseTitle, files) ->
                val firstFile = files.first()
                // The code, department name and stage name come from the group's first file;
                // departmentId and stageId come from the current selections instead, and an empty
                // string stands in for a null department or code.
                LibraryCourse(
                    id = courseTitle,
                    title = courseTitle,
                    code = firstFile.courseCode ?: "",
                    // استخدام معرّف القسم الذي تم اختياره من المستخدم
                    departmentId = _uiState.value.selectedDepartmentId ?: "",
                    departmentName = firstFile.departmentName,
                    // استخدام المرحلة المختارة من المستخدم
                    stageId = _uiState.value.selectedStageId,
                    stageName = firstFile.stageName
                )
            }
            .sortedBy { it.title }
        
        return coursesFromFiles
    }

    /**
     * Every exit path removes this file's progress entry and clears downloadingFileId, and each
     * path calls exactly one of onSuccess or onError. A local hit calls onSuccess without any
     * network request.
     */
    fun downloadFile(file: LibraryFile, onSuccess: (File) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                downloadingFileId = file.id,
                downloadProgress = _uiState.value.downloadProgress + (file.id to 0.0)
            )

            // التحقق من وجود الملف محلياً أولاً
            val localFile = repository.getLocalFile(file.id, file.fileName)
            // A local copy found by id and fileName is returned directly, and errorMessage is left
            // untouched.
            if (localFile != null) {
                _uiState.value = _uiState.value.copy(
                    downloadingFileId = null,
                    downloadProgress = _uiState.value.downloadProgress - file.id
                )
                onSuccess(localFile)
                return@launch
            }

            // الحصول على رابط الملف من السيرفر
            repository.downloadFile(file.id)
                .onSuccess { fileResponse ->
                    val downloadUrl = fileResponse.downloadUrl
                    // The server-provided fileName, not file.fileName, becomes the target path
                    // passed to downloadFileToLocal.
                    val filePath = fileResponse.fileName

                    // Both values must be present. During the download, each progress value
                    // reported by the repository is converted to Double and overwrites this file's
                    // map entry.
                    if (downloadUrl != null && filePath != null) {
                        // تحميل الملف مع تحديث التقدم
                        repository.downloadFileToLocal(downloadUrl, filePath, file.id) { downloadProgress ->
                            _uiState.value = _uiState.value.copy(
                                downloadProgress = _uiState.value.downloadProgress + (file.id to downloadProgress.toDouble())
                            )
                        }
                            .onSuccess { downloadedFile: File ->
                                // إزالة التقدم وإرجاع الملف
                                _uiState.value = _uiState.value.copy(
                                    downloadingFileId = null,
                                    downloadProgress = _uiState.value.downloadProgress - file.id
                                )
                                onSuccess(downloadedFile)
                            }
                            .onFailure { error: Throwable ->
                                _uiState.value = _uiState.value.copy(
                                    errorMessage = getFriendlyErrorMessage(error),
                                    downloadingFileId = null,
                                    downloadProgress = _uiState.value.downloadProgress - file.id
                                )
                                // إرجاع الخطأ الصديق للمستخدم للواجهة
                                onError(getFriendlyErrorMessage(error))
                            }
                    } else {
                        // فشل في الحصول على رابط التحميل
                        _uiState.value = _uiState.value.copy(
                            errorMessage = "فشل في الحصول على رابط التحميل",
                            downloadingFileId = null,
                            downloadProgress = _uiState.value.downloadProgress - file.id
                        )
                        onError("فشل في الحصول على رابط التحميل")
                    }
                }
                .onFailure { error ->
                    _uiState.value = _uiState.value.copy(
                        errorMessage = getFriendlyErrorMessage(error),
                        downloadingFileId = null,
                        downloadProgress = _uiState.value.downloadProgress - file.id
                    )
                    // إرجاع الخطأ الصديق للمستخدم للواجهة
                    onError(getFriendlyErrorMessage(error))
                }
        }
    }

    /**
     * Decides by the same id and fileName pair that getLocalFile uses.
     */
    fun isFileDownloaded(file: LibraryFile): Boolean {
        return repository.isFileDownloaded(file.id, file.fileName)
    }

    fun getLocalFile(file: LibraryFile): File? {
        return repository.getLocalFile(file.id, file.fileName)
    }

    /**
     * Clears the message set by failed downloads; loadFiles also clears it whenever it starts.
     */
    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }
    
    // مسح رسالة النجاح
    fun clearSuccess() {
        _uiState.value = _uiState.value.copy(successMessage = null)
    }
    
    // تحميل وتحضير الملف للعرض في التطبيق
    fun downloadAndOpenFile(file: LibraryFile, context: Context) {
        // Uses the same steps as downloadFile, but reports the outcome through state rather than
        // callbacks. Success sets selectedFileForViewing and selectedFileTitle; failure sets only
        // errorMessage.
        viewModelScope.launch {
            println("📥 LibraryViewModel: بدء تحميل وفتح الملف: ${file.title} (${file.id})")
            
            // إظهار مؤشر التحميل
            _uiState.value = _uiState.value.copy(
                downloadingFileId = file.id,
                downloadProgress = _uiState.value.downloadProgress + (file.id to 0.0)
            )

            // التحقق من وجود الملف محلياً أولاً
            val existingLocalFile = repository.getLocalFile(file.id, file.fileName)
            // The progress indicator is removed before the file is set for viewing, in two
            // separate state updates.
            if (existingLocalFile != null) {
                println("✅ LibraryViewModel: الملف موجود محلياً: ${existingLocalFile.absolutePath}")
                
                // إزالة مؤشر التحميل
                _uiState.value = _uiState.value.copy(
                    downloadingFileId = null,
                    downloadProgress = _uiState.value.downloadProgress - file.id
                )
                
                // تحضير الملف للعرض
                _uiState.value = _uiState.value.copy(
                    selectedFileForViewing = existingLocalFile,
                    selectedFileTitle = file.title
                )
                println("✅ LibraryViewModel: تم تحضير الملف للعرض: ${existingLocalFile.absolutePath}")
                return@launch
            }

            println("📥 LibraryViewModel: الملف غير موجود محلياً، بدء التحميل من السيرفر...")
            
            // الحصول على رابط الملف من السيرفر
            val fileResponse = repository.downloadFile(file.id)
                .onFailure { error ->
                    println("❌ LibraryViewModel: فشل في الحصول على رابط التحميل: ${error.message}")
                    _uiState.value = _uiState.value.copy(
                        errorMessage = getFriendlyErrorMessage(error),
                        downloadingFileId = null,
                        downloadProgress = _uiState.value.downloadProgress - file.id
                    )
                    // onFailure is inline, so this return ends the whole coroutine; getOrNull
                    // below is only reached when the request succeeded.
                    return@launch
                }
                .getOrNull()

            println("✅ LibraryViewModel: تم الحصول على رابط التحميل: ${fileResponse?.downloadUrl}")

            val downloadUrl = fileResponse?.downloadUrl
            val filePath = fileResponse?.fileName

            // Here no callback exists, so the failure is reported only through errorMessage.
            if (downloadUrl == null || filePath == null) {
                println("❌ LibraryViewModel: رابط التحميل أو اسم الملف فارغ")
                _uiState.value = _uiState.value.copy(
                    errorMessage = "فشل في الحصول على رابط التحميل",
                    downloadingFileId = null,
                    downloadProgress = _uiState.value.downloadProgress - file.id
                )
                return@launch
            }

            println("📥 LibraryViewModel: بدء تحميل الملف إلى التخزين المحلي...")
            
            // تحميل الملف إلى التخزين المحلي
            repository.downloadFileToLocal(downloadUrl, filePath, file.id) { downloadProgress ->
                _uiState.value = _uiState.value.copy(
                    downloadProgress = _uiState.value.downloadProgress + (file.id to downloadProgress.toDouble())
                )
            }
                .onSuccess { downloadedFile: File ->
                    println("✅ LibraryViewModel: تم تحميل الملف بنجاح: ${downloadedFile.absolutePath}")
                    
                    // إزالة مؤشر التحميل
                    _uiState.value = _uiState.value.copy(
                        downloadingFileId = null,
                        downloadProgress = _uiState.value.downloadProgress - file.id
                    )
                    
                    // تحضير الملف للعرض
                    _uiState.value = _uiState.value.copy(
                        selectedFileForViewing = downloadedFile,
                        selectedFileTitle = file.title
                    )
                    println("✅ LibraryViewModel: تم تحضير الملف للعرض: ${downloadedFile.absolutePath}")
                }
                .onFailure { error: Throwable ->
                    println("❌ LibraryViewModel: فشل في تحميل الملف إلى التخزين المحلي: ${error.message}")
                    _uiState.value = _uiState.value.copy(
                        errorMessage = getFriendlyErrorMessage(error),
                        downloadingFileId = null,
                        downloadProgress = _uiState.value.downloadProgress - file.id
                    )
                }
        }
    }

    /**
     * These select methods pass straight through to the matching setters and behave exactly like
     * them.
     */
    fun selectUniversity(universityId: String?) {
        setSelectedUniversityId(universityId)
    }

    fun selectDepartment(departmentId: String?) {
        setSelectedDepartmentId(departmentId)
    }

    fun selectStage(stageId: String?) {
        setSelectedStageId(stageId)
    }

    fun selectCourse(courseId: String?) {
        setSelectedCourseId(courseId)
    }

    fun updateSearchText(text: String) {
        setSearchText(text)
    }

    // إغلاق عارض الملف
    fun closeFileViewer() {
        // A null file together with an empty title is the closed state of the viewer.
        _uiState.value = _uiState.value.copy(
            selectedFileForViewing = null,
            selectedFileTitle = ""
        )
    }

    /**
     * A null message gives the generic unknown-error text. Messages containing any of these
     * network phrases, compared case-insensitively, become the no-internet text; for example "Read
     * timeout" matches "timeout". Any other message is returned unchanged.
     */
    private fun getFriendlyErrorMessage(error: Throwable): String {
        val message = error.message ?: return "حدث خطأ غير معروف"
        
        return when {
            message.contains("Unable to resolve host", ignoreCase = true) -> "لا يوجد انترنت"
            message.contains("No address associated with hostname", ignoreCase = true) -> "لا يوجد انترنت"
            message.contains("Network is unreachable", ignoreCase = true) -> "لا يوجد انترنت"
            message.contains("Failed to connect to", ignoreCase = true) -> "لا يوجد انترنت"
            message.contains("timeout", ignoreCase = true) -> "لا يوجد انترنت"
            else -> message
        }
    }
}
