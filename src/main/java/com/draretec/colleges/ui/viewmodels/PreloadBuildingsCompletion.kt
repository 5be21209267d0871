/*
 * Logs how many buildings were preloaded, then marks BUILDINGS as loaded with no error in the
 * model's status manager.
 */
package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.manager.DataType

class PreloadBuildingsCompletion(
    private val model: ScheduleViewModel
) : (List<String>) -> Unit {

    override fun invoke(buildings: List<String>) {
        System.out.println("✅ تم تحميل المباني (مسبقاً): " + buildings.size)
        // An empty list leaves the BUILDINGS status as it was.
        if (buildings.isNotEmpty()) {
            model.dataLoadStatusManager.updateLoadStatus(DataType.BUILDINGS, true, null)
        }
    }
}
