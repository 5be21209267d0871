/*
 * Toast visibility, text and type; defaults mean a hidden, empty INFO toast.
 */
package com.draretec.colleges.ui.components

data class ToastState(
    val isVisible: Boolean = false,
    val message: String = "",
    val type: ToastType = ToastType.INFO
)
