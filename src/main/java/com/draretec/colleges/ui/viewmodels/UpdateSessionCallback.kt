/*
 * Singleton callback taking a Result whose value type is non-null, and discarding it.
 */
package com.draretec.colleges.ui.viewmodels

internal object UpdateSessionCallback : (Result<Any>) -> Unit {
    override fun invoke(result: Result<Any>) {
    }
}
