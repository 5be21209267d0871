/*
 * Room DAO for local_buildings: a live, name-ordered list of every building, suspend lookups by id
 * or name, an insert that overwrites on id clash, single-row delete and a full wipe.
 */
package com.draretec.colleges.data.local.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface LocalBuildingDao {
    /**
     * Room re-runs this query and emits a fresh list each time local_buildings changes.
     */
    @Query("SELECT * FROM local_buildings ORDER BY name")
    fun getAllBuildings(): Flow<List<LocalBuildingEntity>>
    
    @Query("SELECT * FROM local_buildings WHERE id = :id")
    suspend fun getBuildingById(id: String): LocalBuildingEntity?
    
    @Query("SELECT * FROM local_buildings WHERE name = :name")
    suspend fun getBuildingByName(name: String): LocalBuildingEntity?
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBuilding(building: LocalBuildingEntity)
    
    /**
     * Room matches the row by its id primary key, so the other field values passed in do not
     * matter.
     */
    @Delete
    suspend fun deleteBuilding(building: LocalBuildingEntity)
    
    @Query("DELETE FROM local_buildings")
    suspend fun deleteAllBuildings()
}
