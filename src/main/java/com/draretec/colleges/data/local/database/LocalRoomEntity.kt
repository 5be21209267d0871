/*
 * Row of local_rooms keyed by id; building is a plain String with no foreign key to
 * local_buildings, and floor may be null.
 */
package com.draretec.colleges.data.local.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "local_rooms")
data class LocalRoomEntity(
    @PrimaryKey
    val id: String,
    val name: String,
    val building: String,
    val capacity: Int,
    val roomType: String,
    val floor: String?,
    val createdAt: Long,
    val updatedAt: Long
)
