/*
 * Small stateless pieces for the statistics screen: a platform date-picker helper, an offline
 * banner, an empty state, a card of overall totals built from StatBox, and a row showing one
 * session's status. Every value comes in as a parameter; nothing here reads a view model or holds
 * state.
 */
package com.draretec.colleges.ui.screens.statistics

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.foundation.layout.*
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draretec.colleges.data.models.SessionDetail
import java.util.Calendar
import java.util.Date

/** Opens the platform date picker at [initial] (today if null) and reports the picked day. */
internal fun showDatePicker(context: Context, initial: Date?, onDateSelected: (Date?) -> Unit) {
    // Used only to preselect the year, month and day the picker opens on; the time of day is
    // ignored.
    val cal = Calendar.getInstance().apply { time = initial ?: Date() }
    // The callback builds a fresh Calendar, and clear() zeroes the time fields, so the result is
    // midnight of the picked day in the default time zone. DatePickerDialog and Calendar both
    // count months from 0, so m goes straight through: 5 March arrives as m = 2. The callback
    // always passes a non-null Date.
    DatePickerDialog(context, { _, y, m, d -> onDateSelected(Calendar.getInstance().apply { clear(); set(y, m, d) }.time) },
        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show()
}

@Composable
internal fun OfflineBanner() {
    // Fixed colors rather than theme colors, so the banner looks the same in light and dark
    // themes.
    Card(colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF3E0)), modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.CloudOff, null, tint = Color(0xFFFF9800))
            Spacer(Modifier.width(8.dp))
            Text("لا يوجد اتصال - يتم عرض آخر إحصائيات محفوظة", color = Color(0xFFE65100))
        }
    }
}

@Composable
internal fun EmptyStats() {
    Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(Icons.Default.BarChart, null, modifier = Modifier.size(64.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Text("لا توجد إحصائيات", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * Draws the value above the label. The caller's modifier carries the weight that sizes the box.
 */
@Composable
private fun StatBox(label: String, value: Int, color: Color, modifier: Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text("$value", fontSize = 20.sp, fontWeight = FontWeight.Bold, color = color)
        Text(label, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Two rows of three boxes. weight(1f) on each box gives every box an equal third of the row.
 */
@Composable
internal fun OverallStatisticsCard(totalAttended: Int, totalAbsent: Int, totalAttendedHours: Int, totalAbsentHours: Int, totalExpulsions: Int, totalViolations: Int) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("الإحصائيات العامة", fontWeight = FontWeight.Bold, fontSize = 18.sp)
            Row {
                StatBox("حضور", totalAttended, Color(0xFF4CAF50), Modifier.weight(1f))
                StatBox("غياب", totalAbsent, Color(0xFFF44336), Modifier.weight(1f))
                StatBox("طرد", totalExpulsions, Color(0xFF9C27B0), Modifier.weight(1f))
            }
            Row {
                StatBox("ساعات الحضور", totalAttendedHours, Color(0xFF4CAF50), Modifier.weight(1f))
                StatBox("ساعات الغياب", totalAbsentHours, Color(0xFFF44336), Modifier.weight(1f))
                StatBox("مخالفات", totalViolations, Color(0xFFFF9800), Modifier.weight(1f))
            }
        }
    }
}

@Composable
internal fun SessionRow(session: SessionDetail) {
    // SpaceBetween spreads the texts across the row. When sectionName is null, only the date and
    // the status are left, at opposite ends.
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(session.date)
        session.sectionName?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        // Expulsion is checked first, so an expelled student shows "مطرود" even when isPresent is
        // true; a null isExpelled counts as not expelled. The color is green only for present and
        // not expelled. Example: isPresent true and isExpelled true gives red.
        Text(when { session.isExpelled == true -> "مطرود"; session.isPresent -> "حاضر"; else -> "غائب" },
            color = if (session.isPresent && session.isExpelled != true) Color(0xFF4CAF50) else Color(0xFFF44336), fontWeight = FontWeight.SemiBold)
    }
}
