/*
 * Fills a lazy list with the five most recent scans, newest first, because the list is reversed
 * before five are taken. An overflow line follows when there are more than five. With 7 students,
 * the last five appear, then a line for the 2 others.
 */
package com.draretec.colleges.ui.components

import androidx.compose.foundation.lazy.LazyListScope

/**
 * Builder for student items in list
 */
internal class StudentListBuilder(
    private val scannedStudents: List<String>
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        // عرض آخر 5 طلاب فقط
        val displayStudents = scannedStudents.reversed().take(5)

        lazyColumn.items(
            count = displayStudents.size,
            key = null,
            contentType = ItemContentTypeLookup(NullContentType, displayStudents),
            itemContent = { index -> CheckedStudentItem(displayStudents, index) }
        )

        // This checks the full list's size, because the trimmed list never holds more than five.
        if (scannedStudents.size > 5) {
            lazyColumn.item {
                ScannedStudentsOverflowItem(scannedStudents)
            }
        }
    }
}
