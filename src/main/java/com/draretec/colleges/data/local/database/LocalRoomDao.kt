/*
 * Room DAO for local_rooms: a live list sorted by building then name, suspend lookups by id or
 * building, an insert that overwrites on id clash, single-row delete and a full wipe.
 */
package com.draretec.colleges.data.local.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface LocalRoomDao {
    /**
     * Emits a new list whenever local_rooms changes.
     */
    @Query("SELECT * FROM local_rooms ORDER BY building, name")
    fun getAllRooms(): Flow<List<LocalRoomEntity>>
    
    @Query("SELECT * FROM local_rooms WHERE id = :id")
    suspend fun getRoomById(id: String): LocalRoomEntity?
    
    @Query("SELECT * FROM local_rooms WHERE building = :building")
    suspend fun getRoomsByBuilding(building: String): List<LocalRoomEntity>
    
    /**
     * An existing room with the same id is overwritten instead of causing a conflict error.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRoom(room: LocalRoomEntity)
    
    @Delete
    suspend fun deleteRoom(room: LocalRoomEntity)
    
    @Query("DELETE FROM local_rooms")
    suspend fun deleteAllRooms()
}
