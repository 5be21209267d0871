/*
 * Declares the Room database that owns the five local tables for lectures, rooms, buildings and
 * attendance, and hands out one DAO for each area.
 */
package com.draretec.colleges.data.local.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [
        LocalLectureEntity::class,
        LocalRoomEntity::class,
        LocalBuildingEntity::class,
        AttendanceSessionEntity::class,
        AttendanceStudentEntity::class
    ],
    version = 2,
    exportSchema = false
)
abstract class CollegesDatabase : RoomDatabase() {
    abstract fun localLectureDao(): LocalLectureDao
    abstract fun localRoomDao(): LocalRoomDao
    abstract fun localBuildingDao(): LocalBuildingDao
    abstract fun attendanceDao(): AttendanceDao
    
    companion object {
        /**
         * File name passed to the Room builder, so changing it opens a different database file.
         */
        const val DATABASE_NAME = "colleges_database"
    }
}
