/*
 * Singleton callback that accepts any nullable-valued Result and does nothing with it.
 */
package com.draretec.colleges.ui.viewmodels

internal object FetchBackupCoursesCallback : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
    }
}
