package com.draretec.colleges.data.repository

import com.draretec.colleges.data.models.Section
import com.google.gson.reflect.TypeToken

// TypeToken للشعب
class SessionsRepositoryGetCachedSectionsType : TypeToken<List<Section>>()
