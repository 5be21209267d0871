package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.models.Student
import com.draretec.colleges.data.models.ProfileData

/**
 * Keeps only the first section; a null department gives a null department_name.
 */
fun ProfileData.toStudent(): Student = Student(
    id = id,
    name = name,
    barcode = barcode,
    email = email,
    photo_url = photo_url,
    department_name = department?.name,
    stage_name = stage_name,
    section_name = sections.firstOrNull(),
    section_shift = section_shift
)
