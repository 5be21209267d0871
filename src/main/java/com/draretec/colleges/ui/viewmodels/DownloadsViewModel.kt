/*
 * Holds the state of a downloaded-files screen and passes user actions on a file to
 * DownloadsRepository, each in its own coroutine on viewModelScope. The state lives in one
 * MutableStateFlow of DownloadsState, shown to the UI only as a read-only StateFlow. Failures are
 * caught and stored as errorMessage, with a fixed fallback text when the exception has no message.
 * Deleting a file reloads the list afterwards.
 */
package com.draretec.colleges.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.models.DownloadedFile
import com.draretec.colleges.data.repository.DownloadsRepository
import com.draretec.colleges.data.repository.shareFile
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class DownloadsViewModel @Inject constructor(
    private val repository: DownloadsRepository
) : ViewModel() {

    /**
     * Updates go through copy, so fields that are not named keep their earlier values. For
     * example, an error from openFile leaves downloadedFiles unchanged.
     */
    private val _downloadsState = MutableStateFlow(DownloadsState())
    val downloadsState: StateFlow<DownloadsState> = _downloadsState.asStateFlow()

    fun loadDownloadedFiles() {
        viewModelScope.launch {
            // The previous error is cleared before loading starts, so an old message is not shown
            // alongside the loading indicator.
            _downloadsState.value = _downloadsState.value.copy(isLoading = true, errorMessage = null)

            try {
                val files = repository.getDownloadedFiles()
                _downloadsState.value = _downloadsState.value.copy(
                    isLoading = false,
                    downloadedFiles = files,
                    errorMessage = null
                )
            } catch (e: Exception) {
                // On failure, downloadedFiles keeps the last list that loaded; only isLoading and
                // errorMessage change.
                _downloadsState.value = _downloadsState.value.copy(
                    isLoading = false,
                    errorMessage = e.message ?: "حدث خطأ في تحميل الملفات"
                )
            }
        }
    }

    fun openFile(file: DownloadedFile) {
        viewModelScope.launch {
            try {
                repository.openFile(file)
            } catch (e: Exception) {
                // Open, share and export never touch isLoading, and a success does not clear an
                // error left by an earlier call.
                _downloadsState.value = _downloadsState.value.copy(
                    errorMessage = e.message ?: "فشل في فتح الملف"
                )
            }
        }
    }

    fun shareFile(file: DownloadedFile) {
        viewModelScope.launch {
            try {
                repository.shareFile(file)
            } catch (e: Exception) {
                _downloadsState.value = _downloadsState.value.copy(
                    errorMessage = e.message ?: "فشل في مشاركة الملف"
                )
            }
        }
    }

    fun exportToExcel(file: DownloadedFile) {
        viewModelScope.launch {
            try {
                println("🔄 DownloadsViewModel: بدء تصدير الملف: ${file.name}")
                repository.exportToExcel(file)
                println("✅ DownloadsViewModel: تم تصدير الملف بنجاح: ${file.name}")
            } catch (e: Exception) {
                println("❌ DownloadsViewModel: فشل في تصدير الملف: ${e.message}")
                _downloadsState.value = _downloadsState.value.copy(
                    errorMessage = e.message ?: "فشل في تصدير الملف"
                )
            }
        }
    }

    fun deleteFile(file: DownloadedFile) {
        viewModelScope.launch {
            try {
                repository.deleteFile(file)
                // The reload runs only after the delete returns without throwing. It starts its
                // own coroutine, so the list is refreshed there rather than inside this one.
                loadDownloadedFiles()
            } catch (e: Exception) {
                _downloadsState.value = _downloadsState.value.copy(
                    errorMessage = e.message ?: "فشل في حذف الملف"
                )
            }
        }
    }

    fun uploadFileToWebsite(file: DownloadedFile, scheduleId: String?) {
        viewModelScope.launch {
        }
    }

    fun refreshFiles() {
        loadDownloadedFiles()
    }

    /**
     * Exceptions are not caught here and pass to the caller; downloadsState is not changed.
     */
    suspend fun readFileContent(file: DownloadedFile): String {
        return repository.readFileContent(file)
    }
}
