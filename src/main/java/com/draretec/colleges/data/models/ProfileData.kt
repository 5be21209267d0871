/*
 * ProfileData holds a user profile for any role and writes its own Parcelable form by hand.
 * writeToParcel emits the fields in a fixed order, and CREATOR.createFromParcel reads them back in
 * exactly that order, so the two must always be changed together. Nullable booleans and nested
 * objects are preceded by a presence int, 0 for absent and 1 for present. Lists are written as a
 * count followed by each element, except sections, which uses the platform string-list format. The
 * trailing getters expose the same data under other names and pull counts from the attendance
 * payload.
 */
package com.draretec.colleges.data.models

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import com.draretec.colleges.ui.screens.profile.AttendancePayload

/** Flexible profile data to handle all roles and optional fields */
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

    val university: SimpleEntity? = null,
    val department: SimpleEntity? = null,
    val departments: List<SimpleEntity> = emptyList(),
    val sections: List<String> = emptyList(),

    // Detailed Student info
    val attendance: AttendancePayload? = null,
    val stage_name: String? = null,
    val section_shift: String? = null,
    val student_violations: List<StudentViolationData> = emptyList(),
    val students: List<LinkedStudentData> = emptyList(),
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProfileData> {

            override fun createFromParcel(parcel: Parcel): ProfileData {
                // This one SimpleEntity creator is reused for university, department and every
                // departments entry, not only for university.
                val universityCreator = SimpleEntity.CREATOR

                val id = parcel.readString()
                val name = parcel.readString()
                val username = parcel.readString()
                val email = parcel.readString()
                val barcode = parcel.readString()
                val photoUrl = parcel.readString()
                val phone = parcel.readString()
                val telegram = parcel.readString()
                val gender = parcel.readString()
                val bio = parcel.readString()
                // The presence int is read first, and only a nonzero flag triggers a second read
                // for the value. For example, true was written as 1,1 and reads back as true,
                // while null was written as a single 0 and leaves the next int unread.
                val isClassRepresentative = if (parcel.readInt() == 0) null else parcel.readInt() != 0
                val isGeneralStudent = if (parcel.readInt() == 0) null else parcel.readInt() != 0
                val parentName = parcel.readString()
                val parentRelationship = parcel.readString()
                val parentPhone = parcel.readString()
                val role = parcel.readString()
                // The presence flag comes before the nested entity; a flag of 0 means no entity
                // bytes follow.
                val university = if (parcel.readInt() == 0) null else universityCreator.createFromParcel(parcel)
                val department = if (parcel.readInt() == 0) null else universityCreator.createFromParcel(parcel)
                // The element count is read first and sizes the list; a count of 0 gives an empty
                // list without reading any further.
                val departmentsSize = parcel.readInt()
                val departments = ArrayList<SimpleEntity>(departmentsSize)
                repeat(departmentsSize) { departments.add(universityCreator.createFromParcel(parcel)) }
                // This pairs with writeStringList in writeToParcel.
                val sections = parcel.createStringArrayList()
                // parcelableCreator from kotlinx.parcelize supplies the generated creator for
                // AttendancePayload.
                val attendance = if (parcel.readInt() == 0) null else parcelableCreator<AttendancePayload>().createFromParcel(parcel)
                val stageName = parcel.readString()
                val sectionShift = parcel.readString()
                val studentViolationsSize = parcel.readInt()
                val studentViolations = ArrayList<StudentViolationData>(studentViolationsSize)
                // The creator is looked up again for each element; the count read just before
                // decides how many elements are read.
                repeat(studentViolationsSize) { studentViolations.add(parcelableCreator<StudentViolationData>().createFromParcel(parcel)) }
                val studentsSize = parcel.readInt()
                val students = ArrayList<LinkedStudentData>(studentsSize)
                repeat(studentsSize) { students.add(LinkedStudentData.CREATOR.createFromParcel(parcel)) }

                // id, name, role and sections are non-null in the constructor, so a null read for
                // any of them throws a NullPointerException here.
                return ProfileData(
                    id = id!!,
                    name = name!!,
                    username = username,
                    email = email,
                    barcode = barcode,
                    photo_url = photoUrl,
                    phone = phone,
                    telegram = telegram,
                    gender = gender,
                    bio = bio,
                    is_class_representative = isClassRepresentative,
                    is_general_student = isGeneralStudent,
                    parent_name = parentName,
                    parent_relationship = parentRelationship,
                    parent_phone = parentPhone,
                    role = role!!,
                    university = university,
                    department = department,
                    departments = departments,
                    sections = sections!!,
                    attendance = attendance,
                    stage_name = stageName,
                    section_shift = sectionShift,
                    student_violations = studentViolations,
                    students = students,
                )
            }

            // This returns an empty array of the requested size, as the Parcelable.Creator
            // contract expects.
            override fun newArray(size: Int): Array<ProfileData?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Returning 0 declares no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in createFromParcel, because any mismatch
     * shifts every later field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
        out.writeString(username)
        out.writeString(email)
        out.writeString(barcode)
        out.writeString(photo_url)
        out.writeString(phone)
        out.writeString(telegram)
        out.writeString(gender)
        out.writeString(bio)
        // A nullable Boolean takes one int when null and two ints otherwise, matching the two
        // conditional reads in createFromParcel.
        if (is_class_representative == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (is_class_representative) 1 else 0)
        }
        if (is_general_student == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (is_general_student) 1 else 0)
        }
        out.writeString(parent_name)
        out.writeString(parent_relationship)
        out.writeString(parent_phone)
        out.writeString(role)
        // Nested entities write themselves with the same flags after a presence int.
        if (university == null) out.writeInt(0) else { out.writeInt(1); university.writeToParcel(out, flags) }
        if (department == null) out.writeInt(0) else { out.writeInt(1); department.writeToParcel(out, flags) }
        // The size is written before the elements so the reader knows how many to read back.
        out.writeInt(departments.size)
        departments.forEach { it.writeToParcel(out, flags) }
        out.writeStringList(sections)
        if (attendance == null) out.writeInt(0) else { out.writeInt(1); attendance.writeToParcel(out, flags) }
        out.writeString(stage_name)
        out.writeString(section_shift)
        out.writeInt(student_violations.size)
        student_violations.forEach { it.writeToParcel(out, flags) }
        out.writeInt(students.size)
        students.forEach { it.writeToParcel(out, flags) }
    }

    /**
     * These getters are read-only aliases over the constructor properties, so they add nothing to
     * the parcel.
     */
    val fullName: String get() = name
    val profileImageUrl: String? get() = photo_url
    val departmentName: String? get() = department?.name
    val universityName: String? get() = university?.name
    val userRole: String get() = role
    val stageName: String? get() = stage_name
    /**
     * Each attendance count is null whenever attendance is null, not zero.
     */
    val totalStudents: Int? get() = attendance?.total_students
    val totalTeachers: Int? get() = attendance?.total_teachers
    val totalDepartments: Int? get() = attendance?.total_departments
    val totalCourses: Int? get() = attendance?.total_courses
    val totalLectures: Int? get() = attendance?.total_lectures
    val attendedLectures: Int? get() = attendance?.attended
    val absentLectures: Int? get() = attendance?.absent
    val totalSessions: Int? get() = attendance?.total_sessions
}
