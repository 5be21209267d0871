/*
 * Defines the user record that Gson builds from JSON and that Android passes between components as
 * a Parcelable. The @SerializedName annotations map snake_case JSON keys to the camelCase
 * properties. writeToParcel and the Parcel constructor must handle the fields in exactly the same
 * order. Nullable booleans, University, AttendanceStats and the lists are written as an int
 * presence flag (0 absent, 1 present) followed by the value. The CREATOR companion is how Android
 * reaches that constructor when it rebuilds a User.
 */
package com.draretec.colleges.data.models

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import com.google.gson.annotations.SerializedName

data class User(
    val id: String,
    val name: String,
    val username: String?,
    val email: String?,
    val barcode: String?,
    val rfid: String?,
    @SerializedName("photo_url") val photoUrl: String?,
    val phone: String?,
    val telegram: String?,
    val gender: String?,
    val bio: String?,
    @SerializedName("is_class_representative") val isClassRepresentative: Boolean? = null,
    @SerializedName("is_general_student") val isGeneralStudent: Boolean? = null,
    @SerializedName("parent_name") val parentName: String?,
    @SerializedName("parent_relationship") val parentRelationship: String?,
    @SerializedName("parent_phone") val parentPhone: String?,
    val role: String,
    val university: University?,
    val department: Department?,
    val departments: List<Department>?,
    val sections: List<String>?,
    val attendance: AttendanceStats?,
    @SerializedName("stage_name") val stageName: String? = null,
    @SerializedName("section_shift") val sectionShift: String? = null,
    @SerializedName("student_violations") val studentViolations: List<StudentViolation>? = null,
    val students: List<LinkedStudent>? = null
) : Parcelable {
    /**
     * Reads the fields back in the order writeToParcel writes them. The !! on id, name and role
     * means a parcel holding null in any of those slots throws NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        kotlin.run {
            // The presence flag comes first and decides whether a second int follows: true is
            // stored as 1,1, false as 1,0 and null as a lone 0.
            val has = parcel.readInt() != 0
            if (has) parcel.readInt() != 0 else null
        },
        kotlin.run {
            val has = parcel.readInt() != 0
            if (has) parcel.readInt() != 0 else null
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        kotlin.run {
            val has = parcel.readInt() != 0
            // University is written through its own writeToParcel with no class name, so it is
            // read back through its creator and not with readParcelable.
            if (has) parcelableCreator<University>().createFromParcel(parcel) else null
        },
        parcel.readParcelable(User::class.java.classLoader),
        kotlin.run {
            val has = parcel.readInt() != 0
            if (has) {
                // The count written before the elements sets how many entries are read, so that
                // count and the element format must match the writer.
                val size = parcel.readInt()
                val list = ArrayList<Department>(size)
                repeat(size) {
                    // Each element is read with readParcelable because the writer used
                    // writeParcelable; the !! throws if an entry reads back as null.
                    list += parcel.readParcelable<Department>(User::class.java.classLoader)!!
                }
                list
            } else null
        },
        parcel.createStringArrayList(),
        kotlin.run {
            val has = parcel.readInt() != 0
            if (has) parcelableCreator<AttendanceStats>().createFromParcel(parcel) else null
        },
        parcel.readString(),
        parcel.readString(),
        kotlin.run {
            val has = parcel.readInt() != 0
            if (has) {
                val size = parcel.readInt()
                val list = ArrayList<StudentViolation>(size)
                // The violations are written raw through writeToParcel, so the creator reads
                // exactly size records one after another.
                repeat(size) { list += parcelableCreator<StudentViolation>().createFromParcel(parcel) }
                list
            } else null
        },
        kotlin.run {
            val has = parcel.readInt() != 0
            if (has) {
                val size = parcel.readInt()
                val list = ArrayList<LinkedStudent>(size)
                repeat(size) { list += parcelableCreator<LinkedStudent>().createFromParcel(parcel) }
                list
            } else null
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(username)
        parcel.writeString(email)
        parcel.writeString(barcode)
        parcel.writeString(rfid)
        parcel.writeString(photoUrl)
        parcel.writeString(phone)
        parcel.writeString(telegram)
        parcel.writeString(gender)
        parcel.writeString(bio)
        // Any new nullable Boolean needs this flag-then-value pattern here and the matching read
        // in the constructor.
        if (isClassRepresentative == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isClassRepresentative) 1 else 0)
        }
        if (isGeneralStudent == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isGeneralStudent) 1 else 0)
        }
        parcel.writeString(parentName)
        parcel.writeString(parentRelationship)
        parcel.writeString(parentPhone)
        parcel.writeString(role)
        if (university == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Writes University inline, so reading it back depends on the presence flag written
            // just above.
            university.writeToParcel(parcel, flags)
        }
        parcel.writeParcelable(department, flags)
        if (departments == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // For two departments the stream is 1, 2 and then two parcelable entries.
            parcel.writeInt(departments.size)
            departments.forEach { parcel.writeParcelable(it, flags) }
        }
        parcel.writeStringList(sections)
        if (attendance == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            attendance.writeToParcel(parcel, flags)
        }
        parcel.writeString(stageName)
        parcel.writeString(sectionShift)
        if (studentViolations == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(studentViolations.size)
            // Each write adds only the record's fields, and the reader depends on the count
            // written above to know where the list ends.
            studentViolations.forEach { it.writeToParcel(parcel, flags) }
        }
        if (students == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(students.size)
            students.forEach { it.writeToParcel(parcel, flags) }
        }
    }

    /**
     * Returning 0 declares no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives User the static CREATOR field that Android looks up when
     * it unparcels.
     */
    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        /**
         * arrayOfNulls gives an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
