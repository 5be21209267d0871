/*
 * Runs the app's self-update cycle. It asks UpdateRepository whether a newer build exists, then
 * downloads the APK with the system DownloadManager into the public Downloads folder. It then
 * finds the finished file and opens the system installer, but only after the APK's package name
 * and signing certificates match the installed app. The phase is published on updateState and a
 * 0..1 fraction on downloadProgress. Completion is detected along two paths at once: a one-shot
 * ACTION_DOWNLOAD_COMPLETE receiver and a 500 ms polling coroutine, both keyed on the shared
 * downloadId. Expected order is checkForUpdate, downloadUpdate, installApk with the
 * DownloadComplete file, then cleanup.
 */
package com.draretec.colleges.data.manager

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.util.Log

import androidx.core.content.FileProvider

import com.draretec.colleges.data.api.LatestVersionInfo
import com.draretec.colleges.data.repository.UpdateRepository

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.File

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * مدير التحديثات - إدارة تحميل وتثبيت التطبيق
 */
@Singleton
class UpdateManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val updateRepository: UpdateRepository
) {
    companion object {
        private const val DOWNLOAD_DIR = "Download"
        /**
         * Prefix of every downloaded APK name. checkForDownloadedApk filters on the literal
         * "almaaqal-v" and parses with its own regex, so changing this value alone would leave
         * finished downloads unfound.
         */
        private const val APP_NAME = "almaaqal"
        
        /**
         * الحصول على اسم ملف APK الصحيح
         * @param versionName إصدار التطبيق (مثل: "2.7.5")
         * @return اسم الملف: almaaqal-v2.7.5.apk
         */
        private fun getApkFileName(versionName: String): String {
            // Example: versionName "3.0.1" yields "almaaqal-v3.0.1.apk", the exact name handed to
            // DownloadManager and later parsed back into "3.0.1" by the regex in
            // checkForDownloadedApk.
            return "$APP_NAME-v$versionName.apk"
        }
    }

    /**
     * Single holder of the update phase. Every public method and both completion paths write to
     * it, and the polling loop in startProgressTracking stops once it is no longer Downloading.
     */
    private val _updateState = MutableStateFlow<UpdateState>(UpdateState.Idle)
    val updateState: StateFlow<UpdateState> = _updateState.asStateFlow()

    /**
     * Fraction from 0f to 1f. It is reset to 0f when polling starts or resetState runs, and forced
     * to 1f on success even if the last poll saw less.
     */
    private val _downloadProgress = MutableStateFlow(0f)
    val downloadProgress: StateFlow<Float> = _downloadProgress.asStateFlow()

    /**
     * Id of the current DownloadManager job, where -1L means none. Each downloadUpdate overwrites
     * it, and both the receiver and the poller only look at this id, so only the latest enqueued
     * download is followed.
     */
    private var downloadId: Long = -1L
    /**
     * Kept so it can be unregistered later. At most one is registered at a time, because
     * registerDownloadReceiver unregisters the previous one first.
     */
    private var downloadReceiver: BroadcastReceiver? = null
    /**
     * Handle to the polling coroutine. It is cancelled by a new tracking run, by either success
     * path, by resetState and by cleanup.
     */
    private var progressJob: kotlinx.coroutines.Job? = null
    /**
     * Main dispatcher, so StateFlow writes, cursor queries and the Downloads scans launched here
     * all run on the main thread, independent of any caller's coroutine scope.
     */
    private val scope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main)
    /**
     * The safe cast leaves this null when the service is unavailable. downloadUpdate then gets -1L
     * from its elvis fallback and reports an Error instead of throwing.
     */
    private val downloadManager: DownloadManager? = context.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager

    /**
     * التحقق من وجود تحديثات
     */
    suspend fun checkForUpdate(): Result<LatestVersionInfo?> {
        // Wrapped so that a failing getPackageInfo, or an exception thrown inside fold, becomes
        // Result.failure plus an Error state instead of propagating.
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode is a Long. toInt keeps its low 32 bits, which equal the plain
            // versionCode for any code that fits in an Int.
            val currentVersionCode = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                packageInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode
            }
            val currentVersionName = packageInfo.versionName ?: "1.0"

            Log.d("UpdateManager", "🔍 [UPDATE] التحقق من التحديثات - versionCode: $currentVersionCode, versionName: $currentVersionName")

            // A successful call alone is not enough. An update is reported only when the server
            // flags one, supplies latest_version, and that version_code is strictly greater than
            // the installed code.
            updateRepository.checkUpdate(currentVersionCode, currentVersionName).fold(
                onSuccess = { response ->
                    Log.d("UpdateManager", "🔍 [UPDATE] استجابة API - success: ${response.success}, update_available: ${response.update_available}, current_version_code: ${response.current_version_code}, latest_version_code: ${response.latest_version?.version_code}")
                    
                    if (response.update_available == true && response.latest_version != null) {
                        // Example: installed code 275 with latest 276 reaches UpdateAvailable and
                        // returns the info. A latest code of 275 or lower ends as NoUpdate with a
                        // null result, even though the server flagged an update.
                        val latestCode = response.latest_version.version_code
                        
                        // التحقق من أن الإصدار المتاح أكبر من الحالي
                        if (latestCode > currentVersionCode) {
                            Log.d("UpdateManager", "✅ [UPDATE] يوجد تحديث متاح: ${response.latest_version.version_name} (code: $latestCode)")
                            _updateState.value = UpdateState.UpdateAvailable(response.latest_version)
                            Result.success(response.latest_version)
                        } else {
                            Log.d("UpdateManager", "✅ [UPDATE] التطبيق محدث (الإصدار المتاح ليس أكبر من الحالي: $latestCode <= $currentVersionCode)")
                            _updateState.value = UpdateState.NoUpdate
                            Result.success(null)
                        }
                    } else {
                        // Covers update_available being false or null, or latest_version being
                        // absent.
                        Log.d("UpdateManager", "✅ [UPDATE] التطبيق محدث")
                        _updateState.value = UpdateState.NoUpdate
                        Result.success(null)
                    }
                },
                onFailure = { error ->
                    Log.e("UpdateManager", "❌ [UPDATE] خطأ في التحقق من التحديثات: ${error.message}")
                    _updateState.value = UpdateState.Error(error.message ?: "خطأ في التحقق من التحديثات")
                    Result.failure(error)
                }
            )
        } catch (e: Exception) {
            Log.e("UpdateManager", "❌ [UPDATE] خطأ غير معروف: ${e.message}")
            _updateState.value = UpdateState.Error(e.message ?: "خطأ غير معروف")
            Result.failure(e)
        }
    }

    /**
     * التحقق من وجود ملف APK محمّل مسبقاً
     */
    fun checkForDownloadedApk(): File? {
        // Any exception from storage access or the package lookup makes the method return null,
        // which every caller treats as "no file found".
        return try {
            // The public Downloads directory, the same place downloadUpdate tells DownloadManager
            // to write to.
            val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            
            // الحصول على إصدار التطبيق المثبت
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val currentVersionName = packageInfo.versionName ?: "1.0"
            
            Log.d("UpdateManager", "الإصدار المثبت الحالي: $currentVersionName")
            
            // البحث عن جميع ملفات APK في مجلد التحميلات التي تبدأ بـ almaaqal
            val apkFiles = downloadDir.listFiles { file ->
                file.isFile && 
                file.name.startsWith("almaaqal-v") && 
                file.name.endsWith(".apk", ignoreCase = true)
            }
            
            // When several APKs match, only the most recently modified one is considered; the
            // others are left untouched.
            val apkFile = apkFiles?.maxByOrNull { it.lastModified() }
            
            apkFile?.let { file ->
                if (file.exists() && file.length() > 0) {
                    val fileName = file.name
                    // The greedy group captures everything between "almaaqal-v" and the final
                    // ".apk"; for "almaaqal-v2.8.0.apk" it yields "2.8.0".
                    val versionRegex = Regex("almaaqal-v(.+)\\.apk", RegexOption.IGNORE_CASE)
                    val matchResult = versionRegex.find(fileName)
                    val apkVersion = matchResult?.groupValues?.get(1)
                    
                    Log.d("UpdateManager", "تم العثور على ملف: $fileName, الإصدار المحمل: $apkVersion")
                    
                    // إذا كان الإصدار المحمل مختلفاً عن المثبت، جاهز للتثبيت
                    if (apkVersion != null && apkVersion != currentVersionName) {
                        Log.d("UpdateManager", "الإصدار المحمل ($apkVersion) مختلف عن المثبت ($currentVersionName) - سيتم التثبيت")
                        // Non-local return out of the let lambda, ending the whole method with
                        // this file.
                        return file
                    } else {
                        Log.d("UpdateManager", "الإصدار المحمل ($apkVersion) مطابق للمثبت ($currentVersionName) - لن يتم التثبيت")
                        // Once deleted, later scans and the retry loops no longer find this file;
                        // the method then falls through to null.
                        file.delete()
                    }
                }
            }
            null
        } catch (e: Exception) {
            Log.e("UpdateManager", "خطأ في التحقق من الملف المحمل: ${e.message}", e)
            null
        }
    }

    /**
     * تحميل التحديث
     */
    fun downloadUpdate(versionInfo: LatestVersionInfo) {
        try {
            Log.d("UpdateManager", "بدء تحميل التحديث: ${versionInfo.version_name}")
            // Set before enqueueing, because the guard at the start of startProgressTracking only
            // proceeds while the state is Downloading.
            _updateState.value = UpdateState.Downloading
            
            val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            
            // إنشاء مجلد التحميلات إذا لم يكن موجوداً
            if (!downloadDir.exists()) {
                downloadDir.mkdirs()
            }

            // إزالة الملف القديم إن وجد (حسب نمط almaaqal-vX.X.X.apk)
            val fileName = getApkFileName(versionInfo.version_name)
            Log.d("UpdateManager", "اسم الملف: $fileName")
            // Same directory and name that DownloadManager will write to. Deleting it first
            // removes any earlier copy of this exact version before the new download.
            val file = File(downloadDir, fileName)
            
            if (file.exists()) {
                file.delete()
            }

            // بدء التحميل
            val request = DownloadManager.Request(Uri.parse(versionInfo.download_url))
                .setTitle("تحميل تحديث التطبيق")
                .setDescription("جاري تحميل إصدار ${versionInfo.version_name}")
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true)

            // enqueue returns the new job id. A null downloadManager yields -1L, the same sentinel
            // that means no download.
            downloadId = downloadManager?.enqueue(request) ?: -1L
            Log.d("UpdateManager", "Download ID: $downloadId")

            // Both completion paths are armed only for a real id. The receiver reacts to the
            // completion broadcast and the poller to status changes; either one can publish
            // DownloadComplete.
            if (downloadId != -1L) {
                registerDownloadReceiver()
                startProgressTracking()
            } else {
                Log.e("UpdateManager", "فشل في بدء التحميل")
                _updateState.value = UpdateState.Error("فشل في بدء التحميل")
            }
        } catch (e: Exception) {
            Log.e("UpdateManager", "خطأ في التحميل: ${e.message}", e)
            _updateState.value = UpdateState.Error(e.message ?: "خطأ في التحميل")
        }
    }

    /**
     * تثبيت ملف APK
     */
    fun installApk(apkFile: File) {
        try {
            Log.d("UpdateManager", "بدء تثبيت APK: ${apkFile.absolutePath}")
            // The signature check runs before any intent is built. On a mismatch the method stops
            // here with an Error state, and no installer screen is opened.
            if (!isSignedLikeInstalledApp(apkFile)) {
                Log.e("UpdateManager", "ملف APK لا يطابق حزمة التطبيق أو توقيعه: ${apkFile.absolutePath}")
                _updateState.value = UpdateState.Error("فشل في تثبيت التطبيق: ملف التحديث لا يطابق توقيع التطبيق")
                return
            }
            val intent = Intent(Intent.ACTION_VIEW).apply {
                // NEW_TASK is required because context is the application context, not an
                // Activity. READ_URI_PERMISSION lets the installer open the content URI.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
                // FileProvider maps the file to a content URI under the authority packageName plus
                // ".fileprovider". getUriForFile throws if the file lies outside the provider's
                // configured paths, and the catch reports that.
                val uri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    apkFile
                )
                Log.d("UpdateManager", "APK URI: $uri")
                setDataAndType(
                    uri,
                    "application/vnd.android.package-archive"
                )
            }
            context.startActivity(intent)
            // Installing only means the installer screen was launched; whether the user finishes
            // the installation is not observed here.
            _updateState.value = UpdateState.Installing
            Log.d("UpdateManager", "تم بدء نشاط التثبيت")
        } catch (e: Exception) {
            Log.e("UpdateManager", "فشل في تثبيت التطبيق: ${e.message}", e)
            _updateState.value = UpdateState.Error("فشل في تثبيت التطبيق: ${e.message}")
        }
    }

    /**
     * التحقق من أن ملف APK يعود لنفس الحزمة وموقّع بنفس شهادة التطبيق المثبت
     */
    private fun isSignedLikeInstalledApp(apkFile: File): Boolean {
        // Any failure while reading signatures counts as a mismatch, so an unreadable APK is never
        // handed to the installer.
        return try {
            val pm = context.packageManager
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                val archive = pm.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.GET_SIGNING_CERTIFICATES)
                    ?: return false
                if (archive.packageName != context.packageName) return false
                val archiveInfo = archive.signingInfo ?: return false
                // With multiple signers, the archive's current signer set is used. With a single
                // signer, its whole certificate history is used, including certificates replaced
                // by key rotation. Example: an archive whose history holds old cert A and new cert
                // B accepts an installed app signed with A.
                val archiveSigners = (if (archiveInfo.hasMultipleSigners()) archiveInfo.apkContentsSigners
                    else archiveInfo.signingCertificateHistory)?.toSet() ?: return false
                val installedSigners = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                    .signingInfo?.apkContentsSigners ?: return false
                // Every installed signer must appear in the archive's set. An empty installed list
                // is rejected so that containsAll cannot pass vacuously.
                installedSigners.isNotEmpty() && archiveSigners.containsAll(installedSigners.toList())
            } else {
                @Suppress("DEPRECATION")
                val archive = pm.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.GET_SIGNATURES)
                    ?: return false
                if (archive.packageName != context.packageName) return false
                @Suppress("DEPRECATION")
                val installedSigners = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
                @Suppress("DEPRECATION")
                val archiveSigners = archive.signatures
                // Before API 28, both signature arrays must be non-empty and equal as sets: order
                // is ignored, but every certificate must match.
                !installedSigners.isNullOrEmpty() && !archiveSigners.isNullOrEmpty() &&
                    installedSigners.toSet() == archiveSigners.toSet()
            }
        } catch (e: Exception) {
            Log.e("UpdateManager", "خطأ في قراءة توقيع ملف APK: ${e.message}", e)
            false
        }
    }

    /**
     * تسجيل مستقبل إكمال التحميل
     */
    private fun registerDownloadReceiver() {
        // Removing any earlier receiver first means repeated downloads never leave two receivers
        // handling the same broadcast.
        unregisterDownloadReceiver()
        downloadReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A null intent gives a null id, which never equals downloadId, so such a
                // broadcast is ignored.
                val id = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                if (id == downloadId) {
                    val query = DownloadManager.Query().setFilterById(downloadId)
                    val cursor: Cursor? = downloadManager?.query(query)

                    // The completion broadcast does not say whether the download succeeded, so the
                    // status column decides. Any status other than successful or failed only
                    // closes the cursor and unregisters.
                    if (cursor != null && cursor.moveToFirst()) {
                        val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                        val status = cursor.getInt(statusIndex)

                        when (status) {
                            DownloadManager.STATUS_SUCCESSFUL -> {
                                Log.d("UpdateManager", "اكتمل التحميل بنجاح - البحث عن الملف...")
                                
                                // إيقاف تتبع التقدم وتحديث التقدم إلى 100% فوراً
                                progressJob?.cancel()
                                progressJob = null
                                _downloadProgress.value = 1.0f
                                Log.d("UpdateManager", "تم تحديث التقدم إلى 100%")
                                
                                // البحث عن الملف المحمل مع إعادة المحاولة
                                scope.launch {
                                    var downloadedFile: File? = null
                                    // Up to five scans with 500 ms pauses between them, about two
                                    // seconds of waiting in all, before falling back to the path
                                    // DownloadManager recorded.
                                    val maxAttempts = 5
                                    var attempt = 0
                                    
                                    while (attempt < maxAttempts && downloadedFile == null) {
                                        if (attempt > 0) {
                                            kotlinx.coroutines.delay(500) // انتظار 500ms بين المحاولات
                                        }
                                        
                                        // The scan returns the newest almaaqal APK only if its
                                        // version differs from the installed one. A download of
                                        // the already installed version is therefore deleted, not
                                        // reported.
                                        downloadedFile = checkForDownloadedApk()
                                        if (downloadedFile != null && downloadedFile.exists()) {
                                            Log.d("UpdateManager", "تم العثور على الملف بعد $attempt محاولة: ${downloadedFile.absolutePath}")
                                            _updateState.value = UpdateState.DownloadComplete(downloadedFile)
                                            break
                                        } else {
                                            Log.d("UpdateManager", "محاولة $attempt: لم يتم العثور على الملف المحمل...")
                                        }
                                        attempt++
                                    }
                                    
                                    // The fallback reads COLUMN_LOCAL_URI and accepts its path
                                    // only if the file exists and is non-empty.
                                    if (downloadedFile == null) {
                                        Log.e("UpdateManager", "فشل في العثور على الملف بعد $maxAttempts محاولات - محاولة الحصول من DownloadManager...")
                                        
                                        // محاولة أخيرة: الحصول على مسار الملف من DownloadManager
                                        val query = DownloadManager.Query().setFilterById(downloadId)
                                        val cursor: Cursor? = downloadManager?.query(query)
                                        if (cursor != null && cursor.moveToFirst()) {
                                            val uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                                            val localUri = cursor.getString(uriIndex)
                                            if (localUri != null) {
                                                try {
                                                    val path = Uri.parse(localUri).path ?: ""
                                                    val file = File(path)
                                                    if (file.exists() && file.length() > 0) {
                                                        Log.d("UpdateManager", "تم العثور على الملف من DownloadManager: ${file.absolutePath}")
                                                        _updateState.value = UpdateState.DownloadComplete(file)
                                                        cursor.close()
                                                        // Closes the cursor here, because this return skips
                                                        // the close further down.
                                                        return@launch
                                                    }
                                                } catch (e: Exception) {
                                                    Log.e("UpdateManager", "خطأ في معالجة URI: ${e.message}")
                                                }
                                            }
                                        }
                                        cursor?.close()
                                        
                                        Log.e("UpdateManager", "فشل في العثور على الملف بعد جميع المحاولات")
                                        // Reached when neither the scans nor DownloadManager's
                                        // recorded path produced a non-empty file.
                                        _updateState.value = UpdateState.Error("لم يتم العثور على الملف المحمل")
                                    }
                                }
                            }
                            DownloadManager.STATUS_FAILED -> {
                                val reasonIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON)
                                // The reason column holds a numeric DownloadManager error or HTTP
                                // status, placed raw into the message.
                                val reason = cursor.getInt(reasonIndex)
                                Log.e("UpdateManager", "فشل التحميل: $reason")
                                _updateState.value = UpdateState.Error("فشل التحميل: $reason")
                            }
                        }
                    }
                    cursor?.close()
                    // One-shot: after handling its own id, the receiver unregisters itself,
                    // whatever the status was.
                    unregisterDownloadReceiver()
                }
            }
        }

        // The RECEIVER_NOT_EXPORTED constant exists from API 33. With it, the receiver takes
        // broadcasts only from the system and this app.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(
                downloadReceiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            context.registerReceiver(
                downloadReceiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            )
        }
    }

    /**
     * إلغاء تسجيل مستقبل إكمال التحميل
     */
    private fun unregisterDownloadReceiver() {
        // Unregistering a receiver that is no longer registered throws; that is swallowed, so this
        // can be called repeatedly, and the field is cleared either way.
        downloadReceiver?.let {
            try {
                context.unregisterReceiver(it)
            } catch (e: Exception) {
                // ignore
            }
            downloadReceiver = null
        }
    }

    /**
     * بدء تتبع تقدم التحميل
     */
    private fun startProgressTracking() {
        // إيقاف أي تتبع سابق
        progressJob?.cancel()
        
        // إعادة تعيين التقدم إلى 0%
        _downloadProgress.value = 0f
        
        // The guard runs inside the coroutine, so it sees the state after downloadUpdate has set
        // Downloading and stored the new id.
        progressJob = scope.launch {
            // تأكيد أن downloadId صحيح والحالة لا تزال Downloading
            if (downloadId == -1L || _updateState.value !is UpdateState.Downloading) {
                return@launch
            }
            
            // البدء بتأخير صغير
            kotlinx.coroutines.delay(500)
            
            // Polls every 500 ms until the job succeeds or fails, the state leaves Downloading
            // (receiver result or resetState), or downloadId is -1L. Pending and paused statuses
            // just wait for the next round.
            while (true) {
                val query = DownloadManager.Query().setFilterById(downloadId)
                val cursor: Cursor? = downloadManager?.query(query)

                if (cursor != null && cursor.moveToFirst()) {
                    val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                    val status = cursor.getInt(statusIndex)

                    when (status) {
                        DownloadManager.STATUS_RUNNING -> {
                            val bytesDownloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                            val totalBytesIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                            val downloaded = cursor.getLong(bytesDownloadedIndex)
                            val total = cursor.getLong(totalBytesIndex)

                            // Total size is -1 until the server reports it, and progress is left
                            // unchanged then. Example: 3,000,000 of 12,000,000 bytes gives 0.25.
                            if (total > 0) {
                                val progress = (downloaded.toFloat() / total.toFloat()).coerceIn(0f, 1f)
                                _downloadProgress.value = progress
                                Log.d("UpdateManager", "تقدم التحميل: ${(progress * 100).toInt()}%")
                            }
                        }
                        // Polling can see success before or after the broadcast. This branch runs
                        // the same file search as the receiver, so both searches may run and
                        // publish a result.
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            _downloadProgress.value = 1f
                            Log.d("UpdateManager", "اكتمل التحميل - تحديث التقدم إلى 100%")
                            // Cancelling its own job does not stop the search below, which is
                            // launched on scope as a separate coroutine. The following close and
                            // break contain no suspension point, so they still run.
                            progressJob?.cancel()
                            progressJob = null
                            // محاولة العثور على الملف بعد اكتمال التحميل
                            scope.launch {
                                var downloadedFile: File? = null
                                val maxAttempts = 5
                                var attempt = 0
                                
                                while (attempt < maxAttempts && downloadedFile == null) {
                                    if (attempt > 0) {
                                        kotlinx.coroutines.delay(500)
                                    }
                                    
                                    downloadedFile = checkForDownloadedApk()
                                    if (downloadedFile != null && downloadedFile.exists()) {
                                        Log.d("UpdateManager", "تم العثور على الملف بعد $attempt محاولة: ${downloadedFile.absolutePath}")
                                        _updateState.value = UpdateState.DownloadComplete(downloadedFile)
                                        // Returns instead of breaking, so the fallback block below
                                        // is skipped once a file is found.
                                        return@launch
                                    } else {
                                        Log.d("UpdateManager", "محاولة $attempt: لم يتم العثور على الملف المحمل...")
                                    }
                                    attempt++
                                }
                                
                                if (downloadedFile == null) {
                                    Log.e("UpdateManager", "فشل في العثور على الملف بعد $maxAttempts محاولات - محاولة الحصول من DownloadManager...")
                                    
                                    // محاولة أخيرة: الحصول على مسار الملف من DownloadManager
                                    val query = DownloadManager.Query().setFilterById(downloadId)
                                    val cursor: Cursor? = downloadManager?.query(query)
                                    if (cursor != null && cursor.moveToFirst()) {
                                        val uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                                        val localUri = cursor.getString(uriIndex)
                                        if (localUri != null) {
                                            try {
                                                val path = Uri.parse(localUri).path ?: ""
                                                val file = File(path)
                                                if (file.exists() && file.length() > 0) {
                                                    Log.d("UpdateManager", "تم العثور على الملف من DownloadManager: ${file.absolutePath}")
                                                    _updateState.value = UpdateState.DownloadComplete(file)
                                                    cursor.close()
                                                    return@launch
                                                }
                                            } catch (e: Exception) {
                                                Log.e("UpdateManager", "خطأ في معالجة URI: ${e.message}")
                                            }
                                        }
                                    }
                                    cursor?.close()
                                    
                                    Log.e("UpdateManager", "فشل في العثور على الملف بعد جميع المحاولات")
                                    _updateState.value = UpdateState.Error("لم يتم العثور على الملف المحمل")
                                }
                            }
                            cursor.close()
                            break
                        }
                        // Only stops polling; the Error state for a failed job is set by the
                        // receiver.
                        DownloadManager.STATUS_FAILED -> {
                            Log.e("UpdateManager", "فشل التحميل في تتبع التقدم")
                            progressJob?.cancel()
                            progressJob = null
                            cursor.close()
                            break
                        }
                    }
                }
                // Reached only for running, pending or paused status, or an empty result; the
                // success and failure branches have already closed their cursor and left the loop.
                cursor?.close()
                
                // تحقق من أن downloadId لا يزال صحيحاً
                if (downloadId == -1L || _updateState.value !is UpdateState.Downloading) {
                    break
                }
                
                kotlinx.coroutines.delay(500) // تحديث كل 500 مللي ثانية
            }
        }
    }

    /**
     * إعادة تعيين الحالة
     */
    fun resetState() {
        // Stops polling and returns both flows to their initial values. The receiver stays
        // registered and downloadId is kept, so a later broadcast for that id can still change the
        // state.
        progressJob?.cancel()
        _updateState.value = UpdateState.Idle
        _downloadProgress.value = 0f
    }

    /**
     * تنظيف الموارد
     */
    fun cleanup() {
        // Stops polling and removes the receiver, but leaves updateState, downloadProgress and
        // downloadId as they are.
        progressJob?.cancel()
        unregisterDownloadReceiver()
    }
}
