/*
 * Gives code that Hilt does not inject a way to fetch the attendance managers and the exam and
 * leaves repositories from the application-level component.
 */
package com.draretec.colleges.di

import com.draretec.colleges.data.manager.AttendanceDatabaseManager
import com.draretec.colleges.data.manager.AttendanceUploadManager
import com.draretec.colleges.data.repository.ExamRepository
import com.draretec.colleges.data.repository.LeavesRepository

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Because this is installed in SingletonComponent, it is looked up with the application context,
 * and each method returns that component's binding for its type.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface DatabaseEntryPoint {
    fun attendanceDatabaseManager(): AttendanceDatabaseManager
    fun attendanceUploadManager(): AttendanceUploadManager
    fun examRepository(): ExamRepository
    fun leavesRepository(): LeavesRepository
}
