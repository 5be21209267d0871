package com.draretec.colleges.data.manager

import com.draretec.colleges.data.api.LatestVersionInfo
import java.io.File

/**
 * The states UpdateManager moves through while checking, downloading and installing an update.
 */
sealed class UpdateState {
    object Idle : UpdateState()
    object NoUpdate : UpdateState()
    data class UpdateAvailable(val versionInfo: LatestVersionInfo?) : UpdateState()
    object Downloading : UpdateState()
    data class DownloadComplete(val file: File) : UpdateState()
    object Installing : UpdateState()
    data class Error(val message: String) : UpdateState()
}
