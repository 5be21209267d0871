package com.draretec.colleges.data.repository

import com.draretec.colleges.data.models.ExamAttendanceRecord
import com.google.gson.reflect.TypeToken

/**
 * Gson type token for reading the cached list of [ExamAttendanceRecord]s.
 */
class CachedExamAttendanceHistoryType : TypeToken<List<ExamAttendanceRecord>>()
