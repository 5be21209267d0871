/*
 * Gives code that Hilt cannot inject access to DataLoadStatusManager.
 */
package com.draretec.colleges.ui.screens.profile

import com.draretec.colleges.data.manager.DataLoadStatusManager
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface DataLoadStatusManagerEntryPoint {
    /**
     * Hilt resolves this from the application-level component, so the lookup needs the application
     * context.
     */
    fun getDataLoadStatusManager(): DataLoadStatusManager
}
