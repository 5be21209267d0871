/*
 * Suspend block run as an effect that reacts to the picker request flag. When showImagePicker is
 * true, it checks the image-read permission that fits the OS level, then either opens the system
 * content picker for images or asks for that permission. Both branches reset the flag, so one
 * request leads to one launch. The picked URI or the grant result goes to whatever callbacks the
 * two launchers were registered with.
 */
package com.draretec.colleges.ui.screens.profile

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat

import kotlinx.coroutines.CoroutineScope

internal class ImagePickerPermissionEffect(
    private val context: Context,
    private val imagePickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val showImagePicker: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val mSB = StringBuilder()
        mSB.append("ProfileScreen: LaunchedEffect showImagePicker = ")
        mSB.append(showImagePicker.value)
        println(mSB.toString())
        // A false flag, such as after either branch below resets it, means no request is pending,
        // so the block only logs.
        if (showImagePicker.value) {
            println("ProfileScreen: فحص الصلاحيات...")
            val mSB2 = StringBuilder()
            mSB2.append("ProfileScreen: الصلاحيات متوفرة = ")
            // Android 13+ grants image access through READ_MEDIA_IMAGES
            val permission = if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
            val hasPermission = ContextCompat.checkSelfPermission(
                context,
                permission
            ) == PackageManager.PERMISSION_GRANTED
            mSB2.append(hasPermission)
            println(mSB2.toString())
            if (hasPermission) {
                println("ProfileScreen: فتح منتقي الصور...")
                imagePickerLauncher.launch("image/*")
                showImagePicker.value = false
            } else {
                println("ProfileScreen: طلب الصلاحيات...")
                // Same OS-level choice as the check above, so the permission requested is the one
                // that was found missing.
                val requiredPermission = if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
                permissionLauncher.launch(requiredPermission)
                showImagePicker.value = false
            }
        }
    }
}
