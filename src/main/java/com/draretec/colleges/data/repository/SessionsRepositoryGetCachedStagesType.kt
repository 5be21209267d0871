package com.draretec.colleges.data.repository

import com.draretec.colleges.data.models.Stage
import com.google.gson.reflect.TypeToken

// TypeToken للمراحل
class SessionsRepositoryGetCachedStagesType : TypeToken<List<Stage>>()
