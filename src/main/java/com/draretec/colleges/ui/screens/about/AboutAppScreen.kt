/*
 * Shows an about-the-app dialog laid out right to left, with version text read from the package
 * manager, and defines the card and row pieces such screens are built from. AboutAppScreen holds
 * two remembered flags; the callbacks it passes to AboutAppDialogContent set them, and each
 * overlay screen's dismiss callback clears its own flag. SectionCard frames a titled group,
 * InfoRow and LinkRow show single entries, and GridLinkItems arranges GridLinkItem entries two per
 * row, with a wide card for an odd last item.
 */
package com.draretec.colleges.ui.screens.about

import android.os.Build
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.draretec.colleges.R

@Composable
fun AboutAppScreen(onDismiss: () -> Unit) {

    val context = LocalContext.current

    val colorScheme = MaterialTheme.colorScheme
    val appName = context.getString(R.string.app_name)

    // With no keys, remember works out the text only once while this composable stays in the
    // composition. Any exception, such as a failed package lookup, leaves the placeholder text in
    // place.
    val versionInfo = remember {
        var info = "غير متاح"
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val versionName = pInfo.versionName ?: "1.0"
            // On API 33 and above the long code is narrowed with toInt, which keeps only its low
            // 32 bits. Older releases read the int versionCode field.
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pInfo.longVersionCode.toInt()
            } else {
                pInfo.versionCode
            }
            // For example, versionName "2.1" and code 14 give the prefix followed by "2.1 (14)". A
            // null versionName shows as "1.0".
            info = "الإصدار $versionName ($versionCode)"
        } catch (_: Exception) {
        }
        info
    }

    // Each flag keeps its overlay composed while it is true. Both flags could be true at the same
    // time, and then both overlays are shown.
    var showPrivacyPolicy by remember { mutableStateOf(false) }
    var showTermsOfService by remember { mutableStateOf(false) }

    // The right-to-left direction also covers the two overlay screens below, because they are
    // composed inside this provider too.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // Turning off the platform default width lets the content set its own width. A back press
        // and a tap outside both call onDismiss directly.
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                usePlatformDefaultWidth = false
            )
        ) {
            AboutAppDialogContent(
                colorScheme = colorScheme,
                onDismiss = onDismiss,
                appName = appName,
                versionInfo = versionInfo,
                context = context,
                onShowPrivacyPolicy = { showPrivacyPolicy = true },
                onShowTermsOfService = { showTermsOfService = true }
            )
        }

        if (showPrivacyPolicy) {
            // remember keeps one lambda instance across recompositions, so PrivacyPolicyScreen is
            // not handed a new callback on each pass.
            val onDismissPrivacy = remember<() -> Unit> { { showPrivacyPolicy = false } }
            PrivacyPolicyScreen(onDismiss = onDismissPrivacy)
        }

        if (showTermsOfService) {
            val onDismissTerms = remember<() -> Unit> { { showTermsOfService = false } }
            TermsOfServiceScreen(onDismiss = onDismissTerms)
        }
    }
}

/**
 * Draws a full-width rounded card with a header row of icon and bold title, then the caller's
 * content, all spaced 12dp apart.
 */
@Composable
internal fun SectionCard(
    title: String,
    icon: ImageVector,
    iconColor: Color,
    content: @Composable ColumnScope.() -> Unit
) {
    val colorScheme = MaterialTheme.colorScheme
    val shape = RoundedCornerShape(16.dp)
    // The faint outline is drawn through the border modifier, so the Card's own border parameter
    // stays null and no outline is drawn twice.
    val border = BorderStroke(1.dp, colorScheme.outline.copy(alpha = 0.10f))

    val cardModifier = Modifier
        .fillMaxWidth()
        .border(border, shape)
    val contentPadding = Modifier
        .padding(16.dp)
    val rowModifier = Modifier
        .fillMaxWidth()

    Card(
        modifier = cardModifier,
        shape = shape,
        colors = CardDefaults.cardColors(containerColor = colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = null
    ) {
        Column(
            modifier = contentPadding,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(
                modifier = rowModifier,
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Icon(icon, null, Modifier.size(20.dp), tint = iconColor)
                Text(
                    text = title,
                    color = colorScheme.onSurface,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                // The weighted spacer takes the remaining width, which keeps the icon and title
                // together at the start edge.
                Spacer(Modifier.weight(1f))
            }
            content()
        }
    }
}

/**
 * Shows a read-only title and value pair on a rounded, half-transparent surfaceVariant background.
 */
@Composable
internal fun InfoRow(title: String, value: String, icon: ImageVector) {
    val colorScheme = MaterialTheme.colorScheme
    // The background comes before the padding, so the tinted area includes the 12dp inset around
    // the text.
    val modifier = Modifier
        .fillMaxWidth()
        .background(colorScheme.surfaceVariant.copy(alpha = 0.5f), RoundedCornerShape(12.dp))
        .padding(12.dp)

    Row(
        modifier = modifier,
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Icon(icon, null, Modifier.size(20.dp), tint = Color(0xFF007AFF))
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(title, color = colorScheme.onSurfaceVariant, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            Text(value, color = colorScheme.onSurface, fontSize = 14.sp, fontWeight = FontWeight.Normal)
        }
    }
}

@Composable
internal fun LinkRow(title: String, subtitle: String?, icon: ImageVector, onClick: () -> Unit) {
    val colorScheme = MaterialTheme.colorScheme
    // The wrapper lambda is only rebuilt when onClick changes.
    val clickHandler = remember(onClick) { { onClick() } }
    // Because clickable comes before background and padding, the whole padded row, not just the
    // text, responds to taps.
    val modifier = Modifier
        .fillMaxWidth()
        .clickable(onClick = clickHandler)
        .background(colorScheme.surfaceVariant.copy(alpha = 0.5f), RoundedCornerShape(12.dp))
        .padding(12.dp)

    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Icon(icon, null, Modifier.size(20.dp), tint = Color(0xFF007AFF))
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(title, color = colorScheme.onSurface, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            // A null or empty subtitle is left out completely, so the row then shows only the
            // title.
            if (!subtitle.isNullOrEmpty()) {
                Text(subtitle, color = colorScheme.onSurfaceVariant, fontSize = 12.sp, maxLines = 1)
            }
        }
        Icon(Icons.Default.ArrowForward, null, Modifier.size(18.dp), tint = colorScheme.onSurfaceVariant)
    }
}

/**
 * Lays items out two to a row in equal-width boxes. A lone last item is shown full width with
 * LinkCardLarge.
 */
@Composable
internal fun GridLinkItems(items: List<GridLinkItem>) {
    // An empty list emits nothing, not even an empty Column.
    if (items.isEmpty()) return

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Stepping by 2 visits the first index of each pair. With 5 items, i is 0, 2 and 4, giving
        // rows (0,1) and (2,3), and then item 4 goes through the else branch as a large card.
        for (i in items.indices step 2) {
            if (i + 1 < items.size) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Box(modifier = Modifier.weight(1f)) {
                        LinkCardSmall(items[i])
                    }
                    Box(modifier = Modifier.weight(1f)) {
                        LinkCardSmall(items[i + 1])
                    }
                }
            } else {
                LinkCardLarge(items[i])
            }
        }
    }
}

@Composable
private fun LinkCardSmall(item: GridLinkItem) {
    val colorScheme = MaterialTheme.colorScheme
    // The click lambda is keyed on item, so a new one is made only when a different item is
    // passed.
    val clickHandler = remember(item) { { item.onClick() } }
    val modifier = Modifier
        .fillMaxWidth()
        .clickable(onClick = clickHandler)

    // The Surface supplies the rounded, half-transparent fill, and the padding sits inside it on
    // the Row.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        color = colorScheme.surfaceVariant.copy(alpha = 0.5f)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Icon(item.icon, null, Modifier.size(20.dp), tint = Color(0xFF007AFF))
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(item.title, color = colorScheme.onSurface, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                item.subtitle?.let {
                    // A null or empty subtitle shows nothing. Otherwise it is cut to one line to
                    // keep paired cards short.
                    if (it.isNotEmpty()) Text(it, color = colorScheme.onSurfaceVariant, fontSize = 12.sp, maxLines = 1)
                }
            }
        }
    }
}

@Composable
private fun LinkCardLarge(item: GridLinkItem) {
    val colorScheme = MaterialTheme.colorScheme
    // Like the small card, the lambda is rebuilt only when item changes.
    val clickHandler = remember(item) { { item.onClick() } }
    val modifier = Modifier
        .fillMaxWidth()
        .clickable(onClick = clickHandler)
        .background(colorScheme.surfaceVariant.copy(alpha = 0.5f), RoundedCornerShape(12.dp))

    Row(
        modifier = modifier.padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Icon(item.icon, null, Modifier.size(24.dp), tint = Color(0xFF007AFF))
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(item.title, color = colorScheme.onSurface, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            item.subtitle?.let {
                // The wide layout allows the subtitle two lines, where the paired cards allow one.
                if (it.isNotEmpty()) Text(it, color = colorScheme.onSurfaceVariant, fontSize = 14.sp, maxLines = 2)
            }
        }
        Icon(Icons.Default.ArrowForward, null, Modifier.size(18.dp), tint = colorScheme.onSurfaceVariant)
    }
}
