package com.draretec.colleges.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.local.database.LocalBuildingDao
import com.draretec.colleges.data.local.database.LocalLectureDao
import com.draretec.colleges.data.local.database.LocalLectureEntity
import com.draretec.colleges.data.local.database.LocalRoomDao
import com.draretec.colleges.data.manager.AttendanceDatabaseManager
import com.draretec.colleges.data.models.RoomOption
import com.draretec.colleges.data.models.ScheduleItem
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class ScheduleViewModel : ViewModel() {

    private lateinit var localLectureDao: LocalLectureDao
    private lateinit var _localLectures: MutableStateFlow<List<LocalLectureEntity>>
    private lateinit var localBuildingDao: LocalBuildingDao
    private lateinit var localRoomDao: LocalRoomDao
    private lateinit var attendanceDatabaseManager: AttendanceDatabaseManager

    suspend fun getAllLocalBuildings(): List<String> {
        // Any failure returns an empty list, which callers cannot tell apart from having no
        // buildings.
        return try {
            localBuildingDao.getAllBuildings().first().map { it.name }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getAllLocalCourseNames(): List<String> {
        return try {
            attendanceDatabaseManager.getAllLocalCourseNames()
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getLocalRoomsForBuilding(building: String): List<RoomOption> {
        return try {
            localRoomDao.getRoomsByBuilding(building).map { entity ->
                com.draretec.colleges.data.models.RoomOption(
                    id = entity.id,
                    name = entity.name,
                    building = entity.building,
                    capacity = entity.capacity,
                    roomType = entity.roomType,
                    floor = entity.floor
                )
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    // =================== المحاضرات المحلية ===================

    fun loadLocalLectures() {
        viewModelScope.launch {
            try {
                // first() takes a single snapshot, so later database changes appear only after
                // another call.
                val localLecturesList = localLectureDao.getAllLectures().first()
                _localLectures.value = localLecturesList
                println("✅ تم تحميل ${localLecturesList.size} محاضرة محلية")
            } catch (e: Exception) {
                println("❌ خطأ في تحميل المحاضرات المحلية: ${e.message}")
                // On failure the list is cleared rather than left with earlier entries.
                _localLectures.value = emptyList()
            }
        }
    }

    fun toScheduleItem(lecture: LocalLectureEntity): ScheduleItem {
        // حساب وقت الانتهاء من startTime + durationMinutes
        val startHourObj = lecture.startTime.split(":").getOrNull(0)?.toIntOrNull() ?: 0
        val startMinObj = lecture.startTime.split(":").getOrNull(1)?.toIntOrNull() ?: 0

        // Today's date with the lecture's start time. Seconds and milliseconds are zeroed so
        // startDate is exactly on the minute.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, startHourObj)
        calendar.set(Calendar.MINUTE, startMinObj)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val startDate = dateFormat.format(calendar.time)
        // Calendar.add carries into the next day, so endDate can fall on a later date than
        // startDate.
        calendar.add(Calendar.MINUTE, lecture.durationMinutes)
        val endDate = dateFormat.format(calendar.time)

        // The display end time wraps at 24 hours. For a start of "23:30" and 90 minutes, the total
        // is 1500 minutes, which shows as "23:30 - 01:00".
        val totalMinutes = startHourObj * 60 + startMinObj + lecture.durationMinutes
        val endHour = (totalMinutes / 60) % 24
        val endMin = totalMinutes % 60
        val timeString = "${lecture.startTime} - ${String.format("%02d:%02d", endHour, endMin)}"

        return ScheduleItem(
            id = lecture.id,
            weekDay = lecture.weekday,
            startDate = startDate,
            durationMinutes = lecture.durationMinutes,
            isCancelled = false,
            lectureNumber = lecture.lectureNumber,
            roomName = lecture.roomName,
            courseName = lecture.courseName,
            courseCode = lecture.courseCode,
            sectionNames = lecture.sectionNames.joinToString("، "),
            teacherName = lecture.teacherName,
            departmentName = lecture.departmentName,
            areAllSectionsInSameRoom = null,
            scheduleTimes = timeString,
            shift = lecture.shift,
            startDateTime = startDate,
            endDate = endDate
        )
    }
    // =================== حذف المحاضرات المحلية ===================

    fun deleteLocalLecture(lectureId: String) {
        viewModelScope.launch {
            try {
                localLectureDao.deleteLectureById(lectureId)
                // Reloading makes the list drop the deleted lecture. The reload runs in its own
                // coroutine.
                loadLocalLectures()
            } catch (e: Exception) {
                println("❌ خطأ في حذف المحاضرة المحلية: ${e.message}")
            }
        }
    }

    fun deleteSession(sessionId: String) {
        // An ID without the "local_" prefix is passed on unchanged.
        val actualId = sessionId.removePrefix("local_")

        deleteLocalLecture(actualId)

    }

    fun canTakeAttendance(): Boolean {
        // Always returns true, whatever the state.
        return true
    }
}
