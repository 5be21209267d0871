/*
 * Wraps a register-navigation callback as a function object that forwards calls.
 */
package com.draretec.colleges.ui.screens.login

internal class NavigateToRegisterClick(private val onNavigateToRegister: () -> Unit) :
    () -> Unit {
    override fun invoke() = onNavigateToRegister.invoke()
}
