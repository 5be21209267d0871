/*
 * Describes a navigation tab as a route, an Arabic title and an icon, and picks the list of tabs a
 * user role gets. The two icon helpers in the companion translate between icons and string names,
 * so an icon can be held as text and rebuilt later. For the thirteen listed names the helpers are
 * inverses, and both fall back to Home. The functions keep no state and build new values on each
 * call.
 */
package com.draretec.colleges.data.models

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Assignment
import androidx.compose.material.icons.automirrored.filled.LibraryBooks
import androidx.compose.material.icons.filled.Analytics
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.EventNote
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Upload
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Equality is data-class equality, so two items match only when route, title and icon all match.
 */
data class TabItem(
    val route: String,
    val title: String,
    val icon: ImageVector
) {
    companion object {
        // Helper function to get icon by name
        fun getIconByName(iconName: String): ImageVector {
            // Matching is exact and case-sensitive, so "home" returns Home only through the
            // fallback, as does any unlisted name. Some keys differ from the icon they return:
            // "Quiz" gives EditNote and "FileDownload" gives Upload.
            return when (iconName) {
                "QrCodeScanner" -> Icons.Filled.QrCodeScanner
                "Person" -> Icons.Filled.Person
                "BarChart" -> Icons.Filled.BarChart
                "LibraryBooks" -> Icons.AutoMirrored.Filled.LibraryBooks
                "CalendarToday" -> Icons.Filled.CalendarToday
                "Assignment" -> Icons.AutoMirrored.Filled.Assignment
                "Assessment" -> Icons.Filled.Assessment
                "Home" -> Icons.Filled.Home
                "Quiz" -> Icons.Filled.EditNote
                "Analytics" -> Icons.Filled.Analytics
                "FileDownload" -> Icons.Filled.Upload
                "Download" -> Icons.Filled.Download
                "EventNote" -> Icons.Filled.EventNote
                else -> Icons.Filled.Home
            }
        }
        
        // Helper function to get icon name from ImageVector
        fun getIconName(icon: ImageVector): String {
            // Compares the icon against the same icon properties getIconByName returns and maps
            // each back to its key. For example, Icons.Filled.Upload becomes "FileDownload", which
            // getIconByName turns back into Upload. An icon outside this list becomes "Home", so
            // restoring it yields Home rather than the original icon.
            return when (icon) {
                Icons.Filled.QrCodeScanner -> "QrCodeScanner"
                Icons.Filled.Person -> "Person"
                Icons.Filled.BarChart -> "BarChart"
                Icons.AutoMirrored.Filled.LibraryBooks -> "LibraryBooks"
                Icons.Filled.CalendarToday -> "CalendarToday"
                Icons.AutoMirrored.Filled.Assignment -> "Assignment"
                Icons.Filled.Assessment -> "Assessment"
                Icons.Filled.Home -> "Home"
                Icons.Filled.EditNote -> "Quiz"
                Icons.Filled.Analytics -> "Analytics"
                Icons.Filled.Upload -> "FileDownload"
                Icons.Filled.Download -> "Download"
                Icons.Filled.EventNote -> "EventNote"
                else -> "Home"
            }
        }

        /**
         * Every branch ends with the profile tab, so each role, known or not, gets at least that
         * tab. The head-of-department list is the instructor list with the dashboard tab placed
         * first. Admins get schedule, exams, leaves and profile, with no sessions or downloads.
         */
        fun getTabsForRole(role: String?): List<TabItem> {
            // The role is trimmed but compared case-sensitively, so " Student " matches the
            // student tabs while "student" gets the profile-only default. A null role stays null
            // through the safe call and also reaches the default.
            return when (role?.trim()) {
                "Student" -> listOf(
                    TabItem("projects", "مشاريعي", Icons.AutoMirrored.Filled.Assignment),
                    TabItem("student_scanner", "الحضور", Icons.Filled.QrCodeScanner),
                    TabItem("exams", "الامتحانات", Icons.Filled.EditNote),
                    TabItem("library", "المكتبة", Icons.AutoMirrored.Filled.LibraryBooks),
                    TabItem("student_statistics", "إحصائيات", Icons.Filled.Assessment),
                    TabItem("profile", "حسابي", Icons.Filled.Person)
                )

                "Instructor", "Teacher", "Lecturer" -> listOf(
                    TabItem("schedule", "الجدول", Icons.Filled.CalendarToday),
                    TabItem("sessions", "الجلسات", Icons.Filled.BarChart),
                    TabItem("exams", "الامتحانات", Icons.Filled.EditNote),
                    TabItem("leaves", "الإجازات", Icons.Filled.EventNote),
                    TabItem("downloads", "التحميلات", Icons.Filled.Download),
                    TabItem("export_sessions", "تصدير", Icons.Filled.Upload),
                    TabItem("profile", "حسابي", Icons.Filled.Person)
                )

                "Head of Department", "Head Of Department", "HeadOfDepartment", "Dev", "Developer" -> listOf(
                    TabItem("dashboard", "الرئيسية", Icons.Filled.Home),
                    TabItem("schedule", "الجدول", Icons.Filled.CalendarToday),
                    TabItem("sessions", "الجلسات", Icons.Filled.BarChart),
                    TabItem("exams", "الامتحانات", Icons.Filled.EditNote),
                    TabItem("leaves", "الإجازات", Icons.Filled.EventNote),
                    TabItem("downloads", "التحميلات", Icons.Filled.Download),
                    TabItem("export_sessions", "تصدير", Icons.Filled.Upload),
                    TabItem("profile", "حسابي", Icons.Filled.Person)
                )

                "Admin", "Administrator" -> listOf(
                    TabItem("schedule", "الجدول", Icons.Filled.CalendarToday),
                    TabItem("exams", "الامتحانات", Icons.Filled.EditNote),
                    TabItem("leaves", "الإجازات", Icons.Filled.EventNote),
                    TabItem("profile", "حسابي", Icons.Filled.Person)
                )

                "Coordinator", "Course Coordinator" -> listOf(
                    TabItem("schedule", "الجدول", Icons.Filled.CalendarToday),
                    TabItem("profile", "حسابي", Icons.Filled.Person)
                )

                "Staff", "Registry", "Secretary" -> listOf(
                    TabItem("leaves", "الإجازات", Icons.Filled.EventNote),
                    TabItem("profile", "حسابي", Icons.Filled.Person)
                )

                else -> listOf(
                    TabItem("profile", "حسابي", Icons.Filled.Person)
                )
            }
        }
    }
}
