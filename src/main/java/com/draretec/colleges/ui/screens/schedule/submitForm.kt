/*
 * Builds a submit handler that opens a confirmation or sets an error.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

/**
 * isFormValid is captured when the handler is built, not read at click time.
 */
internal fun submitForm(isFormValid: Boolean, showConfirmDialog: MutableState<Boolean>, errorMessage: MutableState<String?>): () -> Unit = {
                    if (isFormValid) {
                        showConfirmDialog.value = true
                    } else {
                        errorMessage.value = "يرجى ملء جميع الحقول المطلوبة"
                    }
                }
