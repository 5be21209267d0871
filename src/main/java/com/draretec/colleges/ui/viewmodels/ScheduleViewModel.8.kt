package com.draretec.colleges.ui.viewmodels

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.local.database.LocalBuildingDao
import com.draretec.colleges.data.local.database.LocalBuildingEntity
import com.draretec.colleges.data.local.database.LocalLectureDao
import com.draretec.colleges.data.local.database.LocalLectureEntity
import com.draretec.colleges.data.local.database.LocalRoomDao
import com.draretec.colleges.data.local.database.LocalRoomEntity
import com.draretec.colleges.data.manager.DataLoadStatusManager
import com.draretec.colleges.data.manager.DataType
import com.draretec.colleges.data.models.RoomOption
import com.draretec.colleges.data.repository.ScheduleRepository
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.launch

class ScheduleViewModel(
    // Repository for remote data
    private val scheduleRepository: ScheduleRepository,

    // Local DAOs and services
    private val localLectureDao: LocalLectureDao,
    private val localBuildingDao: LocalBuildingDao,
    private val localRoomDao: LocalRoomDao,
    private val dataLoadStatusManager: DataLoadStatusManager
) : ViewModel() {

    /**
     * تحميل الفلاترز والمباني مسبقاً
     */
    private fun preloadFilterOptionsAndBuildings() {
        viewModelScope.launch {
            try {
                // تحميل الفلاترز في الخلفية
                loadFilterOptions { departments, stages, courses, sections ->
                    println("✅ تم تحميل مسبقاً: ${departments.size} قسم، ${stages.size} مرحلة")
                }

                // تحميل المباني في الخلفية
                loadBuildings { buildings ->
                    println("✅ تم تحميل مسبقاً: ${buildings.size} مبنى")
                }
            } catch (e: Exception) {
                println("❌ خطأ في التحميل المسبق للفلاترز/المباني: ${e.message}")
            }
        }
    }

    /**
     * Each branch passes a list to onResult, which is empty when neither source has rooms for the
     * building.
     */
    fun loadRoomsForBuilding(building: String, onResult: (List<RoomOption>) -> Unit) {
        viewModelScope.launch {
            try {
                // Try to load from API
                val response = scheduleRepository.getRooms(building)
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null && body.success) {
                        val apiRooms = body.rooms
                        val localRooms = getLocalRoomsForBuilding(building)
                        // API rooms come first, so on a duplicate name and building pair the API
                        // entry is kept and the local one is dropped.
                        val rooms = (apiRooms + localRooms).distinctBy { it.name to it.building }
                        onResult(rooms)
                        // The load counts as successful only when the merged list is non-empty.
                        dataLoadStatusManager.updateLoadStatus(DataType.ROOMS, rooms.isNotEmpty(), null)
                    } else {
                        val errorMsg = body?.message ?: "فشل في جلب القاعات"
                        // Fallback to local rooms
                        val localRooms = getLocalRoomsForBuilding(building)
                        onResult(localRooms)
                        // An error message is recorded only when there are no local rooms to fall
                        // back on.
                        dataLoadStatusManager.updateLoadStatus(DataType.ROOMS, localRooms.isNotEmpty(), if(localRooms.isEmpty()) errorMsg else null)
                    }
                } else {
                    // Fallback to local rooms
                    val localRooms = getLocalRoomsForBuilding(building)
                    onResult(localRooms)
                    // When the HTTP call fails but local rooms exist, the load status is left
                    // unchanged.
                    if (localRooms.isEmpty()) {
                        dataLoadStatusManager.updateLoadStatus(DataType.ROOMS, false, "فشل في جلب القاعات")
                    }
                }
            } catch (e: Exception) {
                println("❌ Error loading rooms: ${e.message}")
                val localRooms = getLocalRoomsForBuilding(building)
                onResult(localRooms)
                if (localRooms.isEmpty()) {
                    dataLoadStatusManager.updateLoadStatus(DataType.ROOMS, false, e.message ?: "خطأ في تحميل القاعات")
                }
            }
        }
    }

    // ========== Local Items Creation Methods ==========

    fun createLocalLecture(
        courseName: String,
        courseCode: String,
        departmentName: String,
        stageName: String?,
        sectionNames: List<String>,
        shift: String?,
        lectureType: String?,
        weekday: Int,
        startTime: String,
        durationMinutes: Int,
        lectureNumber: Int,
        roomName: String?,
        customDate: Date?
    ): String? {
        return try {
            // The "local_" prefix plus a fresh UUID keeps every local lecture id unique and apart
            // from ids that come from the API.
            val id = "local_${UUID.randomUUID()}"
            val now = System.currentTimeMillis()
            // Sections are stored as a JSON array string; an empty list is stored as "[]".
            val sectionNamesJson = Gson().toJson(sectionNames)

            val entity = LocalLectureEntity(
                id = id,
                courseName = courseName,
                courseCode = courseCode,
                departmentName = departmentName,
                stageName = stageName,
                sectionNames = sectionNamesJson,
                shift = shift,
                lectureType = lectureType,
                weekday = weekday,
                startTime = startTime,
                durationMinutes = durationMinutes,
                lectureNumber = lectureNumber,
                null,
                roomName = roomName,
                customDate = customDate?.time,
                createdAt = now,
                updatedAt = now
            )
            // Log the customDate value for debugging
            val customDateStr = customDate?.let {
                // Used only for the log line below, so the device locale has no effect on what is
                // stored.
                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(it)
            }
            Log.d("ScheduleViewModel", "إنشاء محاضرة محلية: id=$id, customDate=$customDateStr, customDate.timestamp=${customDate?.time}")

            // The insert runs after this function has returned, so callers get the id before the
            // row exists, and an insert failure does not reach the catch below.
            viewModelScope.launch {
                localLectureDao.insertLecture(entity)
                // This reloads in the same coroutine as the insert, so the list it reads already
                // contains the new lecture.
                loadLocalLectures()
            }
            println("✅ Created local lecture: $id")
            id
        } catch (e: Exception) {
            println("❌ Error creating local lecture: ${e.message}")
            null
        }
    }

    fun createLocalBuilding(name: String): String? {
        return try {
            val id = "local_building_${UUID.randomUUID()}"
            val now = System.currentTimeMillis()

            val entity = LocalBuildingEntity(
                id = id,
                name = name,
                createdAt = now,
                updatedAt = now
            )

            // The insert runs after the id is returned, and its failures are not caught here.
            viewModelScope.launch {
                localBuildingDao.insertBuilding(entity)
            }
            id
        } catch (e: Exception) {
            println("❌ Error creating local building: ${e.message}")
            null
        }
    }

    fun createLocalRoom(
        name: String,
        building: String,
        capacity: Int = 30,
        roomType: String = "theoretical",
        floor: String? = null
    ): String? {
        return try {
            val id = "local_room_${UUID.randomUUID()}"
            val now = System.currentTimeMillis()

            val entity = LocalRoomEntity(
                id = id,
                name = name,
                building = building,
                capacity = capacity,
                roomType = roomType,
                floor = floor,
                createdAt = now,
                updatedAt = now
            )

            // The insert runs after the id is returned, and its failures are not caught here.
            viewModelScope.launch {
                localRoomDao.insertRoom(entity)
            }
            id
        } catch (e: Exception) {
            println("❌ Error creating local room: ${e.message}")
            null
        }
    }

}
