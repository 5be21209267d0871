/*
 * Lets code outside Hilt injection obtain the UpdateManager bound in SingletonComponent through
 * Hilt's EntryPoints lookup.
 */
package com.draretec.colleges.ui.screens.splash

import com.draretec.colleges.data.manager.UpdateManager
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface UpdateManagerEntryPoint {
    fun updateManager(): UpdateManager
}
