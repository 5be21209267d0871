package com.draretec.colleges.data.repository

import com.draretec.colleges.data.models.Exam
import com.google.gson.reflect.TypeToken

/**
 * Gson type token for reading the locally stored list of staff [Exam]s.
 */
class LocalStaffExamsType : TypeToken<List<Exam>>()
