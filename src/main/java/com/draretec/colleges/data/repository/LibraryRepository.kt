/*
 * Catalogue calls all go through fetch, which runs the Retrofit call on IO. fetch turns an HTTP
 * failure, an empty body, an ok=false reply or a thrown exception into a failed Result. Downloads
 * stream into filesDir/library under a name that joins the file id and the file's own name. Each
 * download is written first to a .part file and renamed only when complete, so a non-empty target
 * means a finished download. The last fetched file list is kept as JSON beside that folder for
 * offline reading.
 */
package com.draretec.colleges.data.repository

import android.content.Context
import com.draretec.colleges.data.api.ApiService
import com.draretec.colleges.data.models.LibraryCourse
import com.draretec.colleges.data.models.LibraryDepartment
import com.draretec.colleges.data.models.LibraryDownloadResponse
import com.draretec.colleges.data.models.LibraryFile
import com.draretec.colleges.data.models.LibraryStage
import com.draretec.colleges.data.models.LibraryUniversity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/** The library's catalogue (LIBRARY route) and the downloaded files under filesDir/library. */
@Singleton
class LibraryRepository @Inject constructor(
    private val apiService: ApiService,
    @ApplicationContext private val context: Context
) {
    private val gson = Gson()
    /**
     * This is a getter, so mkdirs runs on every access and a folder deleted at runtime is made
     * again before the next use.
     */
    private val libraryDir get() = File(context.filesDir, "library").apply { mkdirs() }
    private val metadataFile get() = File(context.filesDir, "library_files.json")

    /**
     * ok decides success, error picks the server's message and value maps the body. For example,
     * an HTTP 500 fails with "HTTP 500" before the body is looked at.
     */
    private suspend fun <T, R> fetch(call: suspend () -> Response<T>, ok: (T) -> Boolean, error: (T) -> String?, value: (T) -> R): Result<R> =
        withContext(Dispatchers.IO) {
            try {
                val response = call()
                val body = response.body()
                when {
                    !response.isSuccessful || body == null -> Result.failure(Exception("HTTP ${response.code()}"))
                    ok(body) -> Result.success(value(body))
                    else -> Result.failure(Exception(error(body) ?: "حدث خطأ غير معروف"))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    suspend fun getUniversities(): Result<List<LibraryUniversity>> =
        fetch({ apiService.getLibraryUniversities() }, { it.ok }, { it.error }, { it.universities ?: emptyList() })

    suspend fun getDepartments(universityId: String?): Result<List<LibraryDepartment>> =
        fetch({ apiService.getLibraryDepartments(universityId = universityId) }, { it.ok }, { it.error }, { it.departments ?: emptyList() })

    suspend fun getStages(departmentId: String): Result<List<LibraryStage>> =
        fetch({ apiService.getLibraryStages(departmentId = departmentId) }, { it.ok }, { it.error }, { it.stages ?: emptyList() })

    suspend fun getCourses(departmentId: String, stageId: String?): Result<List<LibraryCourse>> =
        fetch({ apiService.getLibraryCourses(departmentId = departmentId, stageId = stageId) }, { it.ok }, { it.error }, { it.courses ?: emptyList() })

    suspend fun getFiles(universityId: String?, departmentId: String?, stageId: String?, category: String?): Result<List<LibraryFile>> =
        fetch({ apiService.getLibraryFiles(universityId = universityId, departmentId = departmentId, stageId = stageId, category = category) },
            { it.ok }, { it.error }, { it.files ?: emptyList() })

    /**
     * The whole reply is returned, so the caller gets both the url and the fileName.
     */
    suspend fun downloadFile(fileId: String): Result<LibraryDownloadResponse> =
        fetch({ apiService.downloadLibraryFile(fileId = fileId) }, { it.ok }, { it.error }, { it })

    /** Keeps the last fetched file list for offline use. */
    suspend fun saveFilesMetadata(files: List<LibraryFile>) = withContext(Dispatchers.IO) {
        // A write failure is caught and returned inside the Result, not thrown.
        runCatching { metadataFile.writeText(gson.toJson(files)) }
    }

    suspend fun getLocalFilesMetadata(): List<LibraryFile> = withContext(Dispatchers.IO) {
        // A missing, empty or unreadable file gives an empty list.
        runCatching {
            gson.fromJson<List<LibraryFile>>(metadataFile.readText(), object : TypeToken<List<LibraryFile>>() {}.type)
        }.getOrNull() ?: emptyList()
    }

    /**
     * File(fileName).name drops any directory part. For example, id 5 with name a/b.pdf becomes
     * 5_b.pdf inside the library folder.
     */
    private fun localFileFor(fileId: String, fileName: String) = File(libraryDir, "${fileId}_${File(fileName).name}")

    /** The downloaded copy of a file, or null when it was never (completely) downloaded. */
    fun getLocalFile(fileId: String, fileName: String): File? = localFileFor(fileId, fileName).takeIf { it.isFile && it.length() > 0 }

    fun isFileDownloaded(fileId: String, fileName: String): Boolean = getLocalFile(fileId, fileName) != null

    /** Streams url into the library folder, reporting percent done; a partial file is removed on failure. */
    suspend fun downloadFileToLocal(url: String, fileName: String, fileId: String, onProgress: (Int) -> Unit): Result<File> =
        withContext(Dispatchers.IO) {
            val target = localFileFor(fileId, fileName)
            // The download is written here first, so getLocalFile never sees a half-written
            // target.
            val part = File(target.path + ".part")
            try {
                val response = apiService.downloadFile(url)
                val body = response.body()
                if (!response.isSuccessful || body == null) return@withContext Result.failure(Exception("HTTP ${response.code()}"))
                // contentLength is -1 when the size is unknown, and then no progress is reported.
                val total = body.contentLength()
                body.byteStream().use { input ->
                    part.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var done = 0L
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            // The multiply happens in Long, so large files do not overflow Int.
                            // For example, 4096 of 8192 bytes reports 50.
                            if (total > 0) onProgress((done * 100 / total).toInt())
                        }
                    }
                }
                // renameTo returns false instead of throwing, so its failure is raised here to
                // reach the cleanup below.
                if (!part.renameTo(target)) throw Exception("تعذر حفظ الملف")
                Result.success(target)
            } catch (e: Exception) {
                // Only the partial file is removed; a complete target from an earlier download
                // stays.
                part.delete()
                Result.failure(e)
            }
        }
}
