/*
 * Row of local_buildings, keyed by id; createdAt and updatedAt are stored as Long values.
 */
package com.draretec.colleges.data.local.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "local_buildings")
data class LocalBuildingEntity(
    @PrimaryKey
    val id: String,
    val name: String,
    val createdAt: Long,
    val updatedAt: Long
)
