/*
 * Shows a profile picture at a fixed size, falling back to a role-based drawable: "Teacher" and
 * "Head of Department" get the teacher default, and every other role, null included, gets the
 * student default. When imageUrl changes, a launched effect gets the profile repository through a
 * Hilt entry point. It uses the repository's cached image if there is one, and otherwise loads and
 * caches the image from the URL. It then passes the resulting Base64 string, or null, to
 * onImageLoaded, and rendering decodes that string into a bitmap.
 */
package com.draretec.colleges.ui.components

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import com.draretec.colleges.R
import dagger.hilt.android.EntryPointAccessors
import java.util.Base64

@Composable
fun CachedProfileImage(
    imageUrl: String?,
    userRole: String?,
    modifier: Modifier = Modifier,
    size: Dp,
    contentScale: ContentScale = ContentScale.Crop,
    onImageLoaded: (String?) -> Unit = {}
) {
    // Starts true, so the first frames show the placeholder icon; every path through the effect
    // sets it to false.
    var isLoading by remember { mutableStateOf(true) }
    var cachedImage by remember { mutableStateOf<String?>(null) }
    val context = LocalContext.current

    // Determine default image based on role
    val defaultImageRes = when (userRole) {
        "Student" -> R.drawable.default_student
        "Teacher", "Head of Department" -> R.drawable.default_teacher
        else -> R.drawable.default_student
    }

    // Keyed on imageUrl, so a new URL cancels the running load and starts another; the remembered
    // states are not reset when that happens.
    LaunchedEffect(imageUrl) {
        // With no URL the repository is never touched, cachedImage keeps its value and the
        // callback receives null.
        if (imageUrl.isNullOrEmpty()) {
            isLoading = false
            onImageLoaded(null)
            return@LaunchedEffect
        }

        // Try to get cached image or load and cache new image
        try {
            // Get profile repository from Hilt
            val profileRepository = EntryPointAccessors.fromApplication(
                context.applicationContext,
                ProfileRepositoryEntryPoint::class.java
            ).profileRepository()

            // First try to get cached image
            val cached = profileRepository.getCachedProfileImage()
            // The cache lookup takes no URL, so any cached image is used as it is, even when
            // imageUrl has changed.
            if (cached != null) {
                cachedImage = cached
                isLoading = false
                onImageLoaded(cached)
            } else {
                // Load and cache new image
                val result = profileRepository.loadAndCacheProfileImage(imageUrl)
                // A failed Result is printed to standard output rather than thrown, and the
                // callback receives null.
                if (result.isSuccess) {
                    cachedImage = result.getOrNull()
                    isLoading = false
                    onImageLoaded(cachedImage)
                } else {
                    println("CachedProfileImage: فشل في تحميل الصورة: ${result.exceptionOrNull()?.message}")
                    isLoading = false
                    onImageLoaded(null)
                }
            }
        } catch (e: Exception) {
            // Catches what the entry-point lookup or the repository throws instead of returning as
            // a failed Result.
            println("CachedProfileImage: خطأ في تحميل الصورة: ${e.message}")
            isLoading = false
            onImageLoaded(null)
        }
    }

    when {
        isLoading -> {
            // Show loading placeholder
            Icon(
                imageVector = Icons.Default.Person,
                contentDescription = "جاري تحميل الصورة",
                modifier = modifier.size(size),
                tint = Color(0xFF007AFF)
            )
        }
        // Decoding runs in composition, so it repeats on every recomposition of this branch.
        cachedImage != null -> {
            // Show cached/loaded image
            val decodedBytes = Base64.getDecoder().decode(cachedImage)
            val bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)

            // BitmapFactory returns null when the bytes are not a decodable image, and that case
            // draws the role default.
            if (bitmap != null) {
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = "صورة الملف الشخصي",
                    modifier = modifier.size(size),
                    contentScale = contentScale
                )
            } else {
                // Fallback to default image
                Image(
                    painter = painterResource(defaultImageRes),
                    contentDescription = "صورة الملف الشخصي الافتراضية",
                    modifier = modifier.size(size),
                    contentScale = contentScale
                )
            }
        }
        else -> {
            // Show default image
            Image(
                painter = painterResource(defaultImageRes),
                contentDescription = "صورة الملف الشخصي الافتراضية",
                modifier = modifier.size(size),
                contentScale = contentScale
            )
        }
    }
}
