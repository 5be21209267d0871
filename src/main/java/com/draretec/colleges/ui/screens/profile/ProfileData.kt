/*
 * Holds one user's profile as an immutable record, with snake_case fields alongside camelCase
 * read-only properties that forward to them. The nested university, department and attendance
 * objects are reached through null-safe getters, so a missing nested object yields null rather
 * than throwing. Nothing is computed or cached, and each getter reads its backing field on every
 * call.
 */
package com.draretec.colleges.ui.screens.profile

/**
 * Only id, name and role lack defaults, so every other field may be omitted at construction.
 */
data class ProfileData(
    val id: String,
    val name: String,
    val username: String? = null,
    val email: String? = null,
    val barcode: String? = null,
    val photo_url: String? = null,
    val phone: String? = null,
    val telegram: String? = null,
    val gender: String? = null,
    val bio: String? = null,
    val is_class_representative: Boolean? = null,
    val is_general_student: Boolean? = null,
    val parent_name: String? = null,
    val parent_relationship: String? = null,
    val parent_phone: String? = null,
    val role: String,

    // Relational fields
    val university: SimpleEntity? = null,
    val department: SimpleEntity? = null,
    val departments: List<SimpleEntity> = emptyList(),
    val sections: List<String> = emptyList(),

    // Attendance (nested)
    val attendance: AttendancePayload? = null,

    val stage_name: String? = null,
    val section_shift: String? = null,
    val student_violations: List<StudentViolationData> = emptyList(),
    val students: List<LinkedStudentData> = emptyList(),
) {
    val fullName: String get() = name

    val userRole: String get() = role

    val profileImageUrl: String? get() = photo_url
    
    /**
     * Null when university is null or when its name is null.
     */
    val universityName: String? get() = university?.name
    val departmentName: String? get() = department?.name

    val stageName: String? get() = stage_name

    // Attendance convenience
    val totalLectures: Int? get() = attendance?.total_lectures
    /**
     * Each count is passed through unchanged, and none is derived from the others here.
     */
    val attendedLectures: Int? get() = attendance?.attended
    val absentLectures: Int? get() = attendance?.absent
    
    // Role-specific convenience
    val totalSessions: Int? get() = attendance?.total_sessions
    /**
     * These role-specific totals come from the same attendance object, so all are null when
     * attendance is absent.
     */
    val totalCourses: Int? get() = attendance?.total_courses
    val totalStudents: Int? get() = attendance?.total_students
    val totalTeachers: Int? get() = attendance?.total_teachers
    val totalDepartments: Int? get() = attendance?.total_departments
}
