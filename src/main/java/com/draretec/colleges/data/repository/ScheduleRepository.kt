/*
 * Fetches the schedule, students, filter options, rooms and buildings from ApiService, and keeps
 * Gson JSON copies of successful answers in PreferencesManager. Each read tries the network first
 * and falls back to the stored copy when the call throws or, in some methods, when the server
 * reports failure. The schedule copy is stored with a showCompleted flag, and that flag decides
 * which requests the copy may answer. Schedule and students return Result, while filters and rooms
 * return a Retrofit Response, with cached data wrapped in Response.success.
 */
package com.draretec.colleges.data.repository

import com.draretec.colleges.data.api.ApiService
import com.draretec.colleges.data.local.PreferencesManager
import com.draretec.colleges.data.models.RoomsResponse
import com.draretec.colleges.data.models.ScheduleResponse
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.data.models.StudentsResponse
import com.draretec.colleges.utils.NetworkUtils
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * One shared instance serves all injectors; the class keeps no mutable fields of its own, so every
 * cached value lives in PreferencesManager.
 */
@Singleton
class ScheduleRepository @Inject constructor(
    private val apiService: ApiService,
    private val preferencesManager: PreferencesManager,
    private val networkUtils: NetworkUtils
) {

  /**
   * Tries the StudentsResponse object shape first, then a bare Student array, which it wraps with
   * success = true. When both parses fail it calls clearStudentsData and returns null, and every
   * caller treats null as no usable cache.
   */
  private suspend fun parseCachedStudentsData(cachedData: String): StudentsResponse? {
    val gson = com.google.gson.Gson()
    return try {
      gson.fromJson(cachedData, StudentsResponse::class.java)
    } catch (e: Exception) {
      // Older cache format: a plain array of students
      try {
        val studentsArray = gson.fromJson(cachedData, Array<Student>::class.java)
        StudentsResponse(
                success = true,
                data = studentsArray.toList(),
                message = "تم تحميل البيانات المحلية"
        )
      } catch (e2: Exception) {
        // Unreadable cache: drop it
        preferencesManager.clearStudentsData()
        null
      }
    }
  }

  /**
   * The cache flag is compared with showCompleted == 1. For example, a cache saved with the flag
   * true and a request for 0 gives true != false, so needsRefresh is true. A cache saved with the
   * flag false and a request for 1 also gives needsRefresh true, and that cache is never served
   * for the request.
   */
  suspend fun getSchedule(showCompleted: Int = 0): Result<ScheduleResponse> =
          withContext(Dispatchers.IO) {
            try {
              val locallyCachedData = preferencesManager.getCachedScheduleData()
              val cacheShowCompleted = preferencesManager.getCachedShowCompleted()

              // The cache is stale when missing or saved for the other showCompleted mode
              val needsRefresh = locallyCachedData == null || cacheShowCompleted != (showCompleted == 1)

              // A fresh answer is saved and returned only when needsRefresh is true. When the
              // cache already matches the requested mode, the network response is discarded and
              // the cached copy is returned below.
              if (networkUtils.isNetworkAvailable())
                      try {
                        val response = apiService.getSchedule(showCompleted)
                        if (response.isSuccessful &&
                                        response.body()?.success == true &&
                                        needsRefresh
                        ) {
                          val scheduleResponse = response.body()!!
                          // The flag is stored as showCompleted == 1, so any value other than 1 is
                          // recorded as saved without completed items.
                          preferencesManager.saveScheduleData(com.google.gson.Gson().toJson(scheduleResponse), showCompleted == 1)
                          return@withContext Result.success(scheduleResponse)
                        } else if (response.isSuccessful && response.body()?.success != true) {
                          // A server-reported failure ends the call only when nothing is cached.
                          // With a cache present, control falls through to the cache check, which
                          // can still reach the generic failure when showCompleted is 1 and the
                          // cache was saved without completed items.
                          if (locallyCachedData == null) {
                            return@withContext Result.failure(
                                    Exception(response.body()?.message ?: "فشل في جلب الجدول")
                            )
                          }
                        }
                      } catch (e: Exception) {
                        // Network exceptions are only printed and swallowed, so the cache branch
                        // below still runs for offline or failed requests.
                        println("خطأ في جلب الجدول من الإنترنت: ${e.message}")
                      }

              // A cache saved with the completed items also answers a request without them, whose
              // caller filters them out; one saved without them never answers a request for them.
              if (locallyCachedData != null && (!needsRefresh || showCompleted == 0)) {
                val gson = com.google.gson.Gson()
                // A malformed cached string makes Gson throw here, and the outer catch turns that
                // into a user-facing failure.
                val scheduleResponse =
                        gson.fromJson(locallyCachedData, ScheduleResponse::class.java)
                return@withContext Result.success(scheduleResponse)
              }

              Result.failure(Exception("لا توجد بيانات الجدول محفوظة محلياً"))
            } catch (e: Exception) {
              // Any exception that escapes, including a cache parse error, is replaced by the
              // message from getUserFriendlyErrorMessage, and the original exception is not kept.
              Result.failure(Exception(networkUtils.getUserFriendlyErrorMessage(e)))
            }
          }

  /**
   * Never touches the network, and is stricter than getSchedule because the saved mode must equal
   * the requested one. A cache saved with completed items does not answer showCompleted = 0 here,
   * and a showCompleted other than 0 or 1 never matches.
   */
  suspend fun getScheduleFromCacheOnly(
          showCompleted: Int = 0
  ): Result<ScheduleResponse> =
          withContext(Dispatchers.IO) {
            try {
              val locallyCachedData = preferencesManager.getCachedScheduleData()
              val cacheShowCompleted = preferencesManager.getCachedShowCompleted()

              if (locallyCachedData != null) {
                val gson = com.google.gson.Gson()
                // Parsing runs before the mode check, so a malformed cache fails through the catch
                // even when its mode would not have matched.
                val scheduleResponse =
                        gson.fromJson(locallyCachedData, ScheduleResponse::class.java)

                // Only serve the cache when it was saved for the requested mode
                if (showCompleted == 0 && !cacheShowCompleted) {
                  return@withContext Result.success(scheduleResponse)
                }
                if (showCompleted == 1 && cacheShowCompleted) {
                  return@withContext Result.success(scheduleResponse)
                }
              }

              Result.failure(Exception("لا توجد بيانات الجدول محفوظة محلياً"))
            } catch (e: Exception) {
              Result.failure(Exception(networkUtils.getUserFriendlyErrorMessage(e)))
            }
          }

  suspend fun refreshScheduleInBackground() {
       println("⚠️ refreshScheduleInBackground() معطل للحفاظ على حالة الجلسات المحلية")
  }

  suspend fun refreshSchedule() {
  }

  /**
   * Unlike the schedule methods, this method does not switch to Dispatchers.IO and runs on the
   * caller's dispatcher. When the offline cache cannot be parsed it has just been cleared, and the
   * method still goes on to try the API call.
   */
  suspend fun getAllStudents(): Result<StudentsResponse> {
    return try {
      var cachedData = preferencesManager.getCachedStudentsData()

      // Offline: use the cached copy when it can be read
      if (!networkUtils.isNetworkAvailable() && cachedData != null) {
        val parsedResponse = parseCachedStudentsData(cachedData)
        if (parsedResponse != null) {
          return Result.success(parsedResponse)
        }
      }

      // This always asks for section "1", and only this answer is written to the students cache.
      val response = apiService.getStudents("1")

      if (response.isSuccessful) {
        val studentsResponse = response.body()
        if (studentsResponse?.success == true) {
          val gson = com.google.gson.Gson()
          val studentsData = gson.toJson(studentsResponse)
          // Only the full list is cached, so offline it is never one section's students.
          preferencesManager.saveStudentsData(studentsData)
          Result.success(studentsResponse)
        } else {
          // A server-reported failure and an HTTP error (below) are returned directly. Only a
          // thrown exception reaches the cache fallback.
          Result.failure(Exception(studentsResponse?.message ?: "فشل في جلب الطلاب"))
        }
      } else {
        Result.failure(Exception("خطأ في الاتصال"))
      }
    } catch (e: Exception) {
      // Fall back to the cached copy
      val backupCachedData = preferencesManager.getCachedStudentsData()
      // The cache is read again because the offline branch may have cleared it. If parsing fails,
      // the original exception e is returned, not the parse error.
      if (backupCachedData != null) {
        val parsedResponse = parseCachedStudentsData(backupCachedData)
        if (parsedResponse != null) {
          Result.success(parsedResponse)
        } else {
          Result.failure(e)
        }
      } else {
        Result.failure(e)
      }
    }
  }

  /**
   * This runs the same flow as getAllStudents but leaves the cache alone. Offline, it returns the
   * cached full list, which need not be limited to sectionId.
   */
  suspend fun getStudentsBySection(sectionId: String): Result<StudentsResponse> {
    return try {
      var cachedData = preferencesManager.getCachedStudentsData()

      // Offline: use the cached copy when it can be read
      if (!networkUtils.isNetworkAvailable() && cachedData != null) {
        val parsedResponse = parseCachedStudentsData(cachedData)
        if (parsedResponse != null) {
          return Result.success(parsedResponse)
        }
      }

      // The network path runs even while offline when no readable cache exists. The call's
      // exception then leads to the same fallback, which at that point finds nothing and returns
      // the failure.
      val response = apiService.getStudents(sectionId = sectionId)

      if (response.isSuccessful) {
        val studentsResponse = response.body()
        if (studentsResponse?.success == true) {
          // The result goes back without being saved, so the stored list stays the one
          // getAllStudents wrote.
          Result.success(studentsResponse)
        } else {
          Result.failure(Exception(studentsResponse?.message ?: "فشل في جلب الطلاب"))
        }
      } else {
        Result.failure(Exception("خطأ في الاتصال"))
      }
    } catch (e: Exception) {
      // Fall back to the cached copy
      val backupCachedData = preferencesManager.getCachedStudentsData()
      if (backupCachedData != null) {
        val parsedResponse = parseCachedStudentsData(backupCachedData)
        if (parsedResponse != null) {
          Result.success(parsedResponse)
        } else {
          Result.failure(e)
        }
      } else {
        Result.failure(e)
      }
    }
  }

  // === Filter Methods ===

  suspend fun getFilterOptions() =
          withContext(Dispatchers.IO) {
            try {
              // The Response is returned as is for HTTP errors and server-reported failures. Only
              // a thrown exception leads to the stored copy.
              val response = apiService.getFilterOptions()
              if (response.isSuccessful && response.body()?.success == true) {
                val gson = com.google.gson.Gson()
                val filterData = gson.toJson(response.body())
                preferencesManager.saveCachedFilterOptions(filterData)
              }
              response
            } catch (e: Exception) {
              val cachedData = preferencesManager.getCachedFilterOptions()
              if (cachedData != null) {
                val gson = com.google.gson.Gson()
                val cachedFilters =
                        gson.fromJson(
                                cachedData,
                                com.draretec.colleges.data.models.FilterOptionsResponse::class.java
                        )
                // The cached copy is wrapped as a successful Response, so callers cannot tell it
                // apart from a live answer by its status.
                Response.success(cachedFilters)
              } else {
                // With no cache, the network exception is rethrown to the caller. A Gson error
                // while parsing the cache also propagates from this catch block.
                throw e
              }
            }
          }

  /**
   * Returns null both when nothing is stored and when the stored JSON cannot be parsed. It never
   * calls the API.
   */
  suspend fun getCachedFilterOptions(): com.draretec.colleges.data.models.FilterOptionsResponse? =
          withContext(Dispatchers.IO) {
            val cachedData = preferencesManager.getCachedFilterOptions()
            if (cachedData != null) {
              val gson = com.google.gson.Gson()
              try {
                gson.fromJson(
                        cachedData,
                        com.draretec.colleges.data.models.FilterOptionsResponse::class.java
                )
              } catch (e: Exception) {
                null
              }
            } else {
              null
            }
          }

  suspend fun getRooms(building: String?): Response<RoomsResponse> =
          withContext(Dispatchers.IO) {
            try {
              val response = apiService.getRooms(building)
              if (response.isSuccessful && response.body()?.success == true) {
                val rooms = response.body()!!.rooms
                // Only a named building with a non-empty list is saved, so an empty answer never
                // overwrites an earlier stored list.
                if (building != null && rooms.isNotEmpty()) {
                  val gson = com.google.gson.Gson()
                  val roomsData = gson.toJson(rooms)
                  preferencesManager.saveCachedRooms(building, roomsData)
                }
              }
              response
            } catch (e: Exception) {
              // Rooms are cached per building only
              if (building != null) {
                // Cached rooms are saved without the success or message fields, so they are
                // rebuilt here with success = true.
                val cachedData = preferencesManager.getCachedRooms(building)
                if (cachedData != null) {
                  val gson = com.google.gson.Gson()
                  val rooms =
                          gson.fromJson(
                                          cachedData,
                                          Array<
                                                  com.draretec.colleges.data.models.RoomOption>::class
                                                  .java
                                  )
                                  .toList()
                  val roomsResponse =
                          RoomsResponse(
                                  success = true,
                                  rooms = rooms,
                                  message = "تم تحميل البيانات من الكاش"
                          )
                  Response.success(roomsResponse)
                } else {
                  throw e
                }
              } else {
                throw e
              }
            }
          }

  suspend fun getBuildings(): Result<List<String>> =
          withContext(Dispatchers.IO) {
            try {
              // Buildings come from the rooms endpoint called with a null building, reading its
              // buildings field.
              val response = apiService.getRooms(building = null)
              if (response.isSuccessful) {
                if (response.body()?.success == true) {
                  val buildings = response.body()!!.buildings
                  val gson = com.google.gson.Gson()
                  val buildingsData = gson.toJson(buildings)
                  preferencesManager.saveCachedBuildings(buildingsData)
                  Result.success(buildings)
                } else {
                  val errorMessage = response.body()?.message ?: "فشل في جلب المباني"
                  // After a server-reported failure, the cached list is preferred, and the server
                  // message is used only when there is no cache.
                  val cachedResult = getCachedBuildingsInternal()
                  if (cachedResult.isSuccess) {
                    cachedResult
                  } else {
                    Result.failure(Exception(errorMessage))
                  }
                }
              } else {
                // After an HTTP error, the cache result is returned as is, so its failure carries
                // the cache message, not any server detail.
                getCachedBuildingsInternal()
              }
            } catch (e: Exception) {
              val cachedResult = getCachedBuildingsInternal()
              if (cachedResult.isSuccess) {
                cachedResult
              } else {
                // Returns the original network exception when the cache is empty.
                Result.failure(e)
              }
            }
          }

  /**
   * Returns null both for a missing and for an unparseable cache, catching the Gson error.
   */
  suspend fun getCachedBuildings(): List<String>? =
          withContext(Dispatchers.IO) {
            val cachedData = preferencesManager.getCachedBuildings()
            if (cachedData != null) {
              val gson = com.google.gson.Gson()
              try {
                gson.fromJson(cachedData, Array<String>::class.java).toList()
              } catch (e: Exception) {
                null
              }
            } else {
              null
            }
          }

  /**
   * Unlike getCachedBuildings, this does not catch Gson errors. A malformed string throws to the
   * caller, and inside getBuildings' catch block that exception leaves getBuildings.
   */
  private suspend fun getCachedBuildingsInternal(): Result<List<String>> {
    val cachedData = preferencesManager.getCachedBuildings()
    if (cachedData != null) {
      val gson = com.google.gson.Gson()
      val buildings = gson.fromJson(cachedData, Array<String>::class.java).toList()
      return Result.success(buildings)
    }
    return Result.failure(Exception("لا توجد مبانٍ مخزنة في الكاش"))
  }
}
