package com.draretec.colleges.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.manager.DataLoadStatusManager
import com.draretec.colleges.data.manager.DataType
import com.draretec.colleges.data.models.FilterCourse
import com.draretec.colleges.data.models.FilterDepartment
import com.draretec.colleges.data.models.FilterSection
import com.draretec.colleges.data.models.FilterStage
import com.draretec.colleges.data.repository.ScheduleRepository
import kotlinx.coroutines.launch

// Loads the filter options and the buildings in the view model scope, and looks up stages,
// courses and sections in the cached filter lists.
class ScheduleViewModel(
    private val scheduleRepository: ScheduleRepository,
    private val dataLoadStatusManager: DataLoadStatusManager
) : ViewModel() {

    /**
     * These lists are replaced as a whole on each load and only read by the lookup methods, which
     * see the latest source that reached onResult.
     */
    private var cachedDepartments: List<FilterDepartment> = emptyList()
    private var cachedStages: List<FilterStage> = emptyList()
    private var cachedCourses: List<FilterCourse> = emptyList()
    private var cachedSections: List<FilterSection> = emptyList()
    private var cachedBuildings: List<String>? = null

    fun loadFilterOptions(
        onResult: (List<FilterDepartment>, List<FilterStage>, List<FilterCourse>, List<FilterSection>) -> Unit
    ) {
        viewModelScope.launch {
            // Set once the local copy has reached onResult, so the fallback paths below never emit
            // the same cached options a second time.
            var shownCache = false
            try {
                // Show the locally cached options first, then refresh from the server
                val local = scheduleRepository.getCachedFilterOptions()
                // Local data counts only when its own success flag is set; otherwise the UI waits
                // for the server.
                if (local != null && local.success) {
                    cachedDepartments = local.departments.toMutableList()
                    cachedStages = local.stages.toMutableList()
                    cachedCourses = local.courses.toMutableList()
                    cachedSections = local.sections.toMutableList()
                    onResult(local.departments, local.stages, local.courses, local.sections)
                    shownCache = true
                    // An empty local department list still reaches onResult but leaves the filters
                    // status untouched, so the server result decides.
                    if (local.departments.isNotEmpty()) dataLoadStatusManager.updateLoadStatus(DataType.FILTERS, true, null)
                }

                val remote = scheduleRepository.getFilterOptions()
                // An HTTP success with a missing body or success == false is treated as a failure
                // and falls back like a failed request.
                if (remote.isSuccessful) {
                    val resp = remote.body()
                    if (resp != null && resp.success) {
                        cachedDepartments = resp.departments.toMutableList()
                        cachedStages = resp.stages.toMutableList()
                        cachedCourses = resp.courses.toMutableList()
                        cachedSections = resp.sections.toMutableList()
                        onResult(resp.departments, resp.stages, resp.courses, resp.sections)
                        dataLoadStatusManager.updateLoadStatus(DataType.FILTERS, true, null)
                    } else {
                        val err = resp?.message ?: "فشل تحميل الفلاتر"
                        val fallback = scheduleRepository.getCachedFilterOptions()
                        if (fallback != null && !shownCache) {
                            cachedDepartments = fallback.departments.toMutableList()
                            cachedStages = fallback.stages.toMutableList()
                            cachedCourses = fallback.courses.toMutableList()
                            cachedSections = fallback.sections.toMutableList()
                            onResult(fallback.departments, fallback.stages, fallback.courses, fallback.sections)
                            if (fallback.departments.isNotEmpty()) {
                                dataLoadStatusManager.updateLoadStatus(DataType.FILTERS, true, null)
                            } else {
                                dataLoadStatusManager.updateLoadStatus(DataType.FILTERS, false, err)
                            }
                        } else {
                            // Also reached when the cache was already shown, so the status reports
                            // failure with err even though cached options are on screen.
                            dataLoadStatusManager.updateLoadStatus(DataType.FILTERS, false, err)
                        }
                    }
                } else {
                    val fallback = scheduleRepository.getCachedFilterOptions()
                    if (fallback != null && !shownCache) {
                        cachedDepartments = fallback.departments.toMutableList()
                        cachedStages = fallback.stages.toMutableList()
                        cachedCourses = fallback.courses.toMutableList()
                        cachedSections = fallback.sections.toMutableList()
                        onResult(fallback.departments, fallback.stages, fallback.courses, fallback.sections)
                        if (fallback.departments.isNotEmpty()) dataLoadStatusManager.updateLoadStatus(DataType.FILTERS, true, null)
                    } else {
                        dataLoadStatusManager.updateLoadStatus(DataType.FILTERS, false, "فشل تحميل الفلاتر")
                    }
                }
            } catch (e: Exception) {
                // Exceptions thrown by onResult or by the status manager inside the try also land
                // here and trigger the cache fallback.
                println("❌ Error loading filter options: ${e.message}")
                val fallback = scheduleRepository.getCachedFilterOptions()
                if (fallback != null && !shownCache) {
                    cachedDepartments = fallback.departments.toMutableList()
                    cachedStages = fallback.stages.toMutableList()
                    cachedCourses = fallback.courses.toMutableList()
                    cachedSections = fallback.sections.toMutableList()
                    onResult(fallback.departments, fallback.stages, fallback.courses, fallback.sections)
                    if (fallback.departments.isNotEmpty()) dataLoadStatusManager.updateLoadStatus(DataType.FILTERS, true, null)
                } else {
                    dataLoadStatusManager.updateLoadStatus(DataType.FILTERS, false, e.message ?: "خطأ في تحميل الفلاتر")
                }
            }
        }
    }

    /**
     * Returns an empty list until loadFilterOptions has filled the cache.
     */
    fun getStagesForDepartment(departmentId: String): List<FilterStage> {
        return cachedStages.filter { it.departmentId == departmentId }
    }

    /**
     * Both ids must match; a course from another department with the same stage id is excluded.
     */
    fun getCoursesForDepartmentAndStage(departmentId: String, stageId: String): List<FilterCourse> {
        return cachedCourses.filter { it.departmentId == departmentId && it.stageId == stageId }
    }

    fun getSectionsForDepartmentAndStage(departmentId: String, stageId: String): List<FilterSection> {
        return cachedSections.filter { it.stageId == stageId }
    }

    fun loadBuildings(onResult: (List<String>) -> Unit) {
        viewModelScope.launch {
            try {
                val cached = scheduleRepository.getCachedBuildings()
                cached?.takeIf { it.isNotEmpty() }?.let {
                    onResult(it)
                    dataLoadStatusManager.updateLoadStatus(DataType.BUILDINGS, true, null)
                }
                
                scheduleRepository.getBuildings().onSuccess { buildings ->
                    onResult(buildings)
                    // A successful but empty server list is recorded as not loaded.
                    dataLoadStatusManager.updateLoadStatus(DataType.BUILDINGS, buildings.isNotEmpty(), null)
                }.onFailure { error ->
                    println("❌ Error loading buildings: ${error.message}")
                    onResult(emptyList())
                    val msg = error.message ?: "خطأ في تحميل المباني"
                    // With cached buildings already shown, the status stays loaded but carries the
                    // error message.
                    if (cached.isNullOrEmpty()) {
                        dataLoadStatusManager.updateLoadStatus(DataType.BUILDINGS, false, msg)
                    } else {
                        dataLoadStatusManager.updateLoadStatus(DataType.BUILDINGS, true, msg)
                    }
                }
            } catch (e: Exception) {
                println("❌ Error loading buildings: ${e.message}")
                onResult(emptyList())
                // Reads the cache again because the earlier value is scoped to the try; a
                // non-empty cache leaves the status as it was.
                val cached = scheduleRepository.getCachedBuildings()
                if (cached.isNullOrEmpty()) {
                    val msg = e.message ?: "خطأ في تحميل المباني"
                    dataLoadStatusManager.updateLoadStatus(DataType.BUILDINGS, false, msg)
                }
            }
        }
    }
}
