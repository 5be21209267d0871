package com.draretec.colleges.data.models

import com.google.gson.annotations.SerializedName

/**
 * Data model for a single column within a course's grade book.
 * Represents an assignment or test (e.g., "Test 1") with its weight and student grade.
 */
data class GradeColumn(
    /** Unique identifier for the grade column. */
    @SerializedName("column_id")
    val columnId: String,
    /** Display name of the assignment or test (e.g., "Midterm Exam"). */
    @SerializedName("column_name")
    val columnName: String,
    /** Weight of this column in the final grade calculation. */
    val weight: String,
    /** Date of the grade, if available. */
    val date: String?,
    /** The student's grade for this column, if posted. */
    val grade: String?,
    /** Optional feedback for this column. */
    val feedback: String?
) {
    /**
     * Returns the grade as a Double, or null if the grade is missing or invalid.
     */
    val gradeDouble: Double?
        get() = grade?.toDoubleOrNull()
}
