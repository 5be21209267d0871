/*
 * Passing o2 before o1 to compareValues reverses the natural date order, and equal dates compare
 * as zero.
 */
package com.draretec.colleges.ui.screens.statistics

import com.draretec.colleges.data.models.SessionDetail

import java.util.Comparator

// Orders sessions newest first.
class SessionDateComparator : Comparator<SessionDetail> {
    override fun compare(o1: SessionDetail, o2: SessionDetail): Int = compareValues(o2.date, o1.date)
}
