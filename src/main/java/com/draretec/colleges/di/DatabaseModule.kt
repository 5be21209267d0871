/*
 * Builds one Room database for the application and exposes each DAO as a Hilt binding. Every DAO
 * provider takes the database from provideDatabase, so all DAOs share that single instance and its
 * connection.
 */
package com.draretec.colleges.di

import android.content.Context

import androidx.room.Room

import com.draretec.colleges.data.local.database.AttendanceDao
import com.draretec.colleges.data.local.database.CollegesDatabase
import com.draretec.colleges.data.local.database.LocalBuildingDao
import com.draretec.colleges.data.local.database.LocalLectureDao
import com.draretec.colleges.data.local.database.LocalRoomDao

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    @Provides
    @Singleton
    fun provideDatabase(
        @ApplicationContext context: Context
    ): CollegesDatabase {
        // The name colleges_database identifies the file on disk, so renaming it starts an empty
        // database. Destructive fallback means a schema version change without a matching
        // migration drops and recreates the tables, discarding stored rows instead of crashing.
        return Room.databaseBuilder(
            context,
            CollegesDatabase::class.java,
            "colleges_database"
        )
            .fallbackToDestructiveMigration()
            .build()
    }

    @Provides
    @Singleton
    fun provideLocalLectureDao(database: CollegesDatabase): LocalLectureDao {
        return database.localLectureDao()
    }

    @Provides
    @Singleton
    fun provideLocalBuildingDao(database: CollegesDatabase): LocalBuildingDao {
        return database.localBuildingDao()
    }

    @Provides
    @Singleton
    fun provideLocalRoomDao(database: CollegesDatabase): LocalRoomDao {
        return database.localRoomDao()
    }

    @Provides
    @Singleton
    fun provideAttendanceDao(database: CollegesDatabase): AttendanceDao {
        return database.attendanceDao()
    }
}
