/*
 * Draws an ID-style profile card inside a BoxWithConstraints: a stretched background image, a
 * round profile photo, fixed header lines, department, stage and shift info, name, email, a
 * signature label and a Code 128 barcode. Each element is pinned with align plus an offset
 * computed as a fraction of the box's width or height, so the layout scales with the card's size.
 * The barcode bitmap is generated once per barcode value and reused across recompositions.
 */
package com.draretec.colleges.ui.screens.profile

import com.draretec.colleges.data.models.ProfileData

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.shape.CircleShape
import com.draretec.colleges.R
import com.draretec.colleges.ui.components.CachedProfileImage
import com.draretec.colleges.utils.BarcodeGenerator

internal class BarcodeCardContent(
    private val profile: ProfileData,
    private val barcode: String
) {
    /**
     * Declared as a BoxWithConstraintsScope extension, so it must be called inside a
     * BoxWithConstraints; that scope supplies maxWidth and maxHeight and the align modifier used
     * for every child.
     */
    @Composable
    fun BoxWithConstraintsScope.Content() {
        // These are plain dp numbers taken from Dp.value, multiplied as floats and turned back
        // into dp. For example, on a 300 dp wide card the photo is 0.168 × 300 = 50.4 dp wide and
        // sits 0.013 × 300 = 3.9 dp left of the edge.
        val maxWidth = maxWidth.value
        val maxHeight = maxHeight.value

        Image(
            painter = painterResource(id = R.drawable.card_background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )

        // AbsoluteAlignment ignores layout direction, so the photo stays at the physical left even
        // under a right-to-left locale. The negative x offset pushes it slightly past that edge,
        // and aspectRatio(1f) with CircleShape makes it a circle.
        Box(
            modifier = Modifier
                .align(AbsoluteAlignment.TopLeft)
                .offset(
                    x = (-0.013f * maxWidth).dp,
                    y = (0.120f * maxHeight).dp
                )
                .width((maxWidth * 0.168f).dp)
                .aspectRatio(1f)
                .clip(CircleShape)
        ) {
            CachedProfileImage(
                imageUrl = profile.profileImageUrl,
                userRole = profile.userRole,
                modifier = Modifier.fillMaxSize(),
                size = 80.dp,
                contentScale = ContentScale.Crop
            )
        }

        Text(
            text = "وزارة التعليم العالي والبحث العلمي",
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(x = 0.dp, y = (0.035f * maxHeight).dp),
            color = Color.White,
            fontSize = 8.sp,
            fontWeight = FontWeight.Bold
        )

        Text(
            text = "2025-2026",
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(x = 0.dp, y = (0.095f * maxHeight).dp),
            color = Color.White,
            fontSize = 8.sp
        )

        // Joins the available parts with " - ". For example, department "Physics", stage "Second"
        // and shift "Morning" give "Physics - Second - صباحي".
        val infoText = buildString {
            append(profile.departmentName ?: "")
            if (profile.stageName != null) append(" - ${profile.stageName}")
            // The shift match ignores case. A value containing both words takes the morning label
            // because that branch is checked first, and a null or unmatched shift adds nothing.
            val shift = when {
                profile.section_shift?.contains("morning", true) == true -> "صباحي"
                profile.section_shift?.contains("evening", true) == true -> "مسائي"
                else -> null
            }
            if (shift != null) append(" - $shift")
        }
        Text(
            text = infoText,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(x = 0.dp, y = (0.200f * maxHeight).dp),
            color = Color.White,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )

        // Kept to one line with an ellipsis so a long name cannot push into the email line below
        // it.
        Text(
            text = profile.fullName ?: "",
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(x = 0.dp, y = (0.330f * maxHeight).dp),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        Text(
            text = profile.email ?: "",
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(x = 0.dp, y = (0.520f * maxHeight).dp),
            color = Color.Black,
            fontSize = 11.sp,
            fontWeight = FontWeight.Black,
            maxLines = 1
        )

        // Uses the absolute bottom-left corner, like the photo, so the label's side does not flip
        // with layout direction.
        Text(
            text = "رئيس القسم",
            modifier = Modifier
                .align(AbsoluteAlignment.BottomLeft)
                .offset(x = (-0.025f * maxWidth).dp, y = (-0.070f * maxHeight).dp),
            color = Color.Black,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold
        )

        // The offset comes after the size, so the 79%-wide, 50 dp-tall box is moved after
        // measuring. It shifts left by 5% of the width and up by 10% of the height from bottom
        // centre.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth(0.79f)
                .height(50.dp)
                .offset(x = (-(maxWidth * 0.05f)).dp, y = (-(maxHeight * 0.1f)).dp)
                .background(Color.Transparent),
            contentAlignment = Alignment.Center
        ) {
            // Keyed on barcode, so the 800×150 bitmap is rebuilt only when the barcode string
            // changes, not on every recomposition.
            val barcodeBitmap = remember(barcode) {
                BarcodeGenerator.generateCode128Barcode(barcode, width = 800, height = 150)
            }

            // When generation returns null, nothing is drawn, but the empty box still keeps its
            // place. With Fit, the wide bitmap is scaled down to the box while keeping its
            // proportions.
            if (barcodeBitmap != null) {
                Image(
                    bitmap = barcodeBitmap.asImageBitmap(),
                    contentDescription = "Barcode",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
}
