package com.draretec.colleges.ui.components

import com.draretec.colleges.data.repository.ProfileRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Hilt EntryPoint to access ProfileRepository from Composable functions.
 * This allows accessing singleton dependencies that are not Composable-injectable.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface ProfileRepositoryEntryPoint {
    /**
     * Installed in SingletonComponent, so it is looked up through the application context rather
     * than an activity.
     */
    fun profileRepository(): ProfileRepository
}
