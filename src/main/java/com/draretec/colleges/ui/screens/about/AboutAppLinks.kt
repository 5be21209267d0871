/*
 * Shows two tappable rows in a column, one for the privacy policy and one for the terms of
 * service, each setting a caller-held flag to true. The rows never set a flag back to false, so
 * whoever holds them must clear it.
 */
package com.draretec.colleges.ui.screens.about

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class AboutAppLinks(
    private val showPrivacyPolicy: MutableState<Boolean>,
    private val showTermsOfService: MutableState<Boolean>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        LinkRow(
            title = "سياسة الخصوصية",
            subtitle = "اطلع على كيفية جمعنا واستخدامنا لبياناتك",
            icon = Icons.Filled.Lock,
            onClick = remember { { showPrivacyPolicy.value = true } }
        )

        LinkRow(
            title = "شروط الخدمة",
            subtitle = "اقرأ الشروط والأحكام الخاصة باستخدام التطبيق",
            icon = Icons.Filled.Description,
            onClick = remember { { showTermsOfService.value = true } }
        )
    }
}
