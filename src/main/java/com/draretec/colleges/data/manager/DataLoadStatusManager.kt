/*
 * Tracks, for each DataType, whether a load succeeded, when it last succeeded and the last error,
 * and exposes the map as a StateFlow. Every mutating method builds a new map, assigns it to the
 * flow and then writes the whole map as JSON under the key "statuses". The init block restores
 * that JSON before any caller can read, so the state survives restarts.
 */
package com.draretec.colleges.data.manager

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * مدير حالة تحميل البيانات
 * يتتبع ما إذا تم تحميل كل فئة من البيانات بنجاح
 */
@Singleton
class DataLoadStatusManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val prefs: SharedPreferences = context.getSharedPreferences(
        "data_load_status",
        Context.MODE_PRIVATE
    )
    private val gson = Gson()

    /**
     * Starts empty; a DataType with no entry reads as a default DataLoadStatus through the
     * getters.
     */
    private val _statuses = MutableStateFlow<Map<DataType, DataLoadStatus>>(emptyMap())
    val statusesFlow: StateFlow<Map<DataType, DataLoadStatus>> = _statuses.asStateFlow()

    init {
        loadStatusesFromPreferences()
    }

    /**
     * تحديث حالة تحميل فئة بيانات معينة
     */
    fun updateLoadStatus(dataType: DataType, isLoaded: Boolean, errorMessage: String? = null) {
        // Copies into a new map so the StateFlow receives a different value and its collectors are
        // notified.
        val currentStatuses = _statuses.value.toMutableMap()
        val currentStatus = currentStatuses[dataType] ?: DataLoadStatus()

        currentStatuses[dataType] = currentStatus.copy(
            isLoaded = isLoaded,
            lastLoadTime = if (isLoaded) System.currentTimeMillis() else currentStatus.lastLoadTime,
            errorMessage = errorMessage
        )
        _statuses.value = currentStatuses
        saveStatusesToPreferences()
    }

    /**
     * الحصول على حالة تحميل فئة بيانات معينة
     */
    fun getStatus(dataType: DataType): DataLoadStatus {
        return _statuses.value[dataType] ?: DataLoadStatus()
    }

    /**
     * التحقق مما إذا تم تحميل فئة بيانات معينة
     */
    fun isDataLoaded(dataType: DataType): Boolean {
        return _statuses.value[dataType]?.isLoaded ?: false
    }

    /**
     * الحصول على وقت آخر تحميل ناجح
     */
    fun getLastLoadTime(dataType: DataType): Long {
        return _statuses.value[dataType]?.lastLoadTime ?: 0L
    }

    /**
     * إعادة تعيين حالة تحميل فئة معينة
     */
    fun resetStatus(dataType: DataType) {
        val currentStatuses = _statuses.value.toMutableMap()
        currentStatuses[dataType] = DataLoadStatus()
        _statuses.value = currentStatuses
        saveStatusesToPreferences()
    }

    /**
     * إعادة تعيين جميع الحالات
     */
    fun resetAllStatuses() {
        // Writes an explicit default entry for each enum value instead of clearing the map.
        _statuses.value = DataType.values().associateWith { DataLoadStatus() }
        saveStatusesToPreferences()
    }

    /**
     * حفظ الحالات في SharedPreferences
     */
    private fun saveStatusesToPreferences() {
        val json = gson.toJson(_statuses.value)
        // apply() updates the in-memory preferences at once and writes to disk asynchronously.
        prefs.edit().putString("statuses", json).apply()
    }

    /**
     * تحميل الحالات من SharedPreferences
     */
    private fun loadStatusesFromPreferences() {
        val json = prefs.getString("statuses", null)
        if (json != null) {
            // The TypeToken keeps the generic key and value types, so Gson rebuilds DataType keys
            // from their names instead of leaving plain strings.
            val type = object : TypeToken<Map<DataType, DataLoadStatus>>() {}.type
            val loadedStatuses: Map<DataType, DataLoadStatus> = gson.fromJson(json, type)
            _statuses.value = loadedStatuses
        }
    }

    /**
     * الحصول على اسم فئة البيانات بالعربية
     */
    fun getDataTypeName(dataType: DataType): String {
        // The when is exhaustive over DataType, so a new enum value will not compile until it gets
        // a name here.
        return when (dataType) {
            DataType.BUILDINGS -> "المباني"
            DataType.FILTERS -> "النظام"
            DataType.SCHEDULE -> "الجدول"
            DataType.ROOMS -> "القاعات"
            DataType.STUDENTS -> "الطلاب"
        }
    }
}
