/*
 * Holds one room read from JSON, with the snake_case keys mapped by Gson annotations, and builds a
 * display label from its name, capacity and floor.
 */
package com.draretec.colleges.data.models

import com.google.gson.annotations.SerializedName

data class RoomOption(
    val id: String,
    val name: String,
    val building: String? = null,
    val capacity: Int? = null,
    @SerializedName("room_type") val roomType: String? = null,
    val floor: String? = null,
    @SerializedName("department_name") val departmentName: String? = null
) {
    val displayName: String
        get() {
            val parts = mutableListOf(name)
            capacity?.let { parts.add("($it مقعد)") }
            // An empty floor is skipped just like a null one; for example, capacity 30 with floor
            // "" yields the name plus the capacity part only.
            floor?.takeIf { it.isNotEmpty() }?.let { parts.add("- طابق $it") }
            return parts.joinToString(" ")
        }
}
