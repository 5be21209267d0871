package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.models.Student
import com.draretec.colleges.data.models.ProfileData

/**
 * Keeps only the first section; a null department gives a null department.
 */
fun ProfileData.toStudent(): Student = Student(
    id = id,
    name = name,
    barcode = barcode,
    department = department?.name,
    stageName = stage_name,
    sectionName = sections.firstOrNull(),
    shift = section_shift
)
