/*
 * Reacts to the answer of a permission request: if it is granted, it opens the image picker for
 * any image type, and if it is denied, it sets the flag that shows the permission-denied dialog.
 */
package com.draretec.colleges.ui.screens.profile

import android.net.Uri
import androidx.compose.runtime.MutableState

internal class PermissionResultHandler(
    private val imagePickerLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, Uri?>,
    private val showPermissionDeniedDialog: MutableState<Boolean>
) : Function1<Boolean, Unit> {
    override fun invoke(isGranted: Boolean) {
        println("ProfileScreen: permissionLauncher تم استدعاؤه")
        println("ProfileScreen: الصلاحية ممنوحة = $isGranted")
        if (isGranted) {
            println("ProfileScreen: فتح منتقي الصور بعد منح الصلاحية...")
            imagePickerLauncher.launch("image/*")
        } else {
            println("ProfileScreen: تم رفض الصلاحية، عرض حوار التنبيه...")
            showPermissionDeniedDialog.value = true
        }
    }
}
