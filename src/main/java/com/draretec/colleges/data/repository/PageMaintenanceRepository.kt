package com.draretec.colleges.data.repository

import com.draretec.colleges.data.api.ApiService
import com.draretec.colleges.data.models.PageMaintenanceStatus
import com.draretec.colleges.utils.NetworkUtils
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Repository for managing page-specific maintenance status
 * Uses caching to optimize network requests
 */
@Singleton
class PageMaintenanceRepository @Inject constructor(
    private val apiService: ApiService,
    private val networkUtils: NetworkUtils
) {
    // Cache page maintenance status with timestamp
    private val cache = ConcurrentHashMap<String, Pair<Long, PageMaintenanceStatus>>()
    private val CACHE_DURATION_MS = 300000L // 5 minutes cache
    
    /**
     * Get maintenance status for a specific page
     * Uses cache with TTL to reduce network calls
     */
    suspend fun getPageMaintenanceStatus(
        pageKey: String,
        forceRefresh: Boolean = false
    ): Result<PageMaintenanceStatus> {
        // Check cache first (unless force refresh)
        if (!forceRefresh) {
            // forceRefresh skips only this fresh-cache check. The fallbacks below still use any
            // cached entry, however old.
            val cached = cache[pageKey]
            if (cached != null) {
                val (timestamp, status) = cached
                // An entry counts as fresh for 300000 ms (5 minutes). Older entries stay in the
                // map and are still returned as a fallback when offline or on error.
                if (System.currentTimeMillis() - timestamp < CACHE_DURATION_MS) {
                    return Result.success(status)
                }
            }
        }
        
        try {
            // Check network before making call
            if (!networkUtils.isNetworkAvailable()) {
                // Return cached value if available
                cache[pageKey]?.let { return Result.success(it.second) }
                // Offline with no cached entry is the only case that returns a failure.
                return Result.failure(Exception("لا يوجد اتصال بالإنترنت"))
            }
            
            val response = apiService.getPageMaintenanceStatus(pageKey)
            // A success flag that is not true, or an HTTP error, goes to the fallback below
            // without writing the cache.
            if (response.isSuccessful && response.body()?.success == true) {
                val data = response.body()?.data
                if (data != null) {
                    val status = PageMaintenanceStatus(
                        pageKey = data.pageKey,
                        pageName = data.pageName,
                        isMaintenance = data.isMaintenance,
                        maintenanceMessage = data.maintenanceMessage
                    )
                    // Cache the result
                    cache[pageKey] = Pair(System.currentTimeMillis(), status)
                    return Result.success(status)
                }
                // If data is null, return default (not in maintenance)
                val defaultStatus = PageMaintenanceStatus(pageKey = pageKey, pageName = pageKey, isMaintenance = false, maintenanceMessage = null)
                // Null data is cached as not in maintenance for the full 5 minutes.
                cache[pageKey] = Pair(System.currentTimeMillis(), defaultStatus)
                return Result.success(defaultStatus)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Fallback to cached value if available
        }
        
        // Return cached value on error, or default if no cache
        cache[pageKey]?.let { return Result.success(it.second) }
        // The error default is not cached, so the next call tries the network again.
        val defaultStatus = PageMaintenanceStatus(pageKey = pageKey, pageName = pageKey, isMaintenance = false, maintenanceMessage = null)
        return Result.success(defaultStatus)
    }
}
