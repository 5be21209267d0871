/*
 * Draws the body of a session info card as an object that is itself a composable taking a
 * ColumnScope. It shows a bold heading and then four lines of right-to-left text for the session's
 * course, department, section and formatted date-time. All the text uses the onSurfaceVariant
 * colour from the given scheme.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draretec.colleges.data.models.Session

internal class SessionInfoCardContent(
    private val colorScheme: ColorScheme,
    private val session: Session
):
    @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(
        cardScope: ColumnScope
    ) {
        // The inner Column adds 16dp padding around the text, and the caller's column scope is not
        // used for layout.
        Column(modifier = Modifier.Companion.padding(16.dp)) {
            Text(
                text = "معلومات الجلسة الحالية",
                color = colorScheme.onSurfaceVariant,
                style = TextStyle(textDirection = TextDirection.Companion.Rtl),
                fontSize = 16.sp,
                fontWeight = FontWeight.Companion.Bold
            )
            // The 8dp spacer separates the heading from the detail lines.
            Spacer(modifier = Modifier.Companion.height(8.dp))
            // A null course name is shown as a fixed placeholder text, so the line always has a
            // value; the department and section lines below do the same.
            Text(
                text = "المادة: ${session.courseName ?: "غير محدد"}",
                color = colorScheme.onSurfaceVariant,
                style = TextStyle(textDirection = TextDirection.Companion.Rtl),
                fontSize = 14.sp
            )
            Text(
                text = "القسم: ${session.departmentName ?: "غير محدد"}",
                color = colorScheme.onSurfaceVariant,
                style = TextStyle(textDirection = TextDirection.Companion.Rtl),
                fontSize = 14.sp
            )
            Text(
                text = "الشعبة: ${session.sectionName ?: "غير محدد"}",
                color = colorScheme.onSurfaceVariant,
                style = TextStyle(textDirection = TextDirection.Companion.Rtl),
                fontSize = 14.sp
            )
            // formattedDateTime is shown as it is, with no fallback, unlike the three name lines
            // above.
            Text(
                text = "التاريخ والوقت: ${session.formattedDateTime}",
                color = colorScheme.onSurfaceVariant,
                style = TextStyle(textDirection = TextDirection.Companion.Rtl),
                fontSize = 14.sp
            )
        }
    }
}
