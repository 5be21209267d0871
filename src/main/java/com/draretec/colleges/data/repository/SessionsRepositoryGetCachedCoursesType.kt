package com.draretec.colleges.data.repository

import com.draretec.colleges.data.models.Course
import com.google.gson.reflect.TypeToken

// TypeToken للمواد
class SessionsRepositoryGetCachedCoursesType : TypeToken<List<Course>>()
