/*
 * Singleton callback receiving a nullable-valued Result; its body ignores both outcomes.
 */
package com.draretec.colleges.ui.viewmodels

internal object FetchBackupFilesCallback : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
    }
}
