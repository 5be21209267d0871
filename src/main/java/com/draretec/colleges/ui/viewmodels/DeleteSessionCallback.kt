/*
 * Singleton callback that takes a nullable-valued Result and discards it, success or failure
 * alike.
 */
package com.draretec.colleges.ui.viewmodels

internal object DeleteSessionCallback : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
    }
}
