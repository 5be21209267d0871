package com.draretec.colleges.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.draretec.colleges.ui.viewmodels.ProfileViewModel

/**
 * Renders the edit-profile form over state the caller owns. Every field is a MutableState passed
 * in, so edits live outside this object and survive its recreation; this class only reads and
 * writes them.
 */
class EditProfileDialogBody(
    private val isRegularStudentOnly: Boolean,
    private val onDismiss: () -> Unit,
    private val viewModel: ProfileViewModel,
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val successMessage: MutableState<String?>,
    private val phone: MutableState<String>,
    private val selectedCountryCode: MutableState<String>,
    private val parentPhone: MutableState<String>,
    private val selectedParentCountryCode: MutableState<String>,
    private val username: MutableState<String>,
    private val profileData: com.draretec.colleges.data.models.ProfileData,
    private val telegram: MutableState<String>,
    private val gender: MutableState<String>,
    private val bio: MutableState<String>,
    private val parentName: MutableState<String>,
    private val parentRelationship: MutableState<String>,
    private val onSave: (com.draretec.colleges.data.models.ProfileData) -> Unit,
    private val countryCodes: List<CountryCode>,
) {
    /**
     * The opt-in is needed for ExposedDropdownMenuBox, which is experimental in Material 3.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // Padding is applied after verticalScroll, so it sits inside the scrolled content and
        // scrolls with it instead of staying fixed at the edges.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Header
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Cancel only calls onDismiss and does not restore any field. Because the caller
                // owns the state, any reset of the edited values is up to onDismiss.
                TextButton(
                    onClick = onDismiss,
                    content = { Text("إلغاء") },
                )
                Text(
                    "تعديل الملف الشخصي",
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                )
                // All field states go to saveProfileAction, including the parent fields even when
                // their section is hidden, so values typed earlier still travel with the save. The
                // button is disabled while isLoading is true, so this button cannot start a second
                // save while one is still pending.
                TextButton(onClick = {
                    saveProfileAction(
                        viewModel, isLoading, errorMessage, successMessage,
                        phone, selectedCountryCode,
                        parentPhone, selectedParentCountryCode,
                        username, profileData,
                        telegram, gender, bio,
                        parentName, parentRelationship,
                        onSave,
                    )
                }, enabled = !isLoading.value,
                    content = {
                        if (isLoading.value) {
                            // While loading, the spinner replaces the "save" label. At 20dp it
                            // fits inside the text button without changing the header row's
                            // height.
                            CircularProgressIndicator(
                                modifier = Modifier.size(20.dp),
                            )
                        } else {
                            Text("حفظ")
                        }
                    })
            }

            // The error and success cards are independent. If both messages are non-null, both
            // cards show; this body never clears either one.
            errorMessage.value?.let { msg ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors =
                        CardDefaults.cardColors(
                            containerColor =
                                androidx.compose.ui.graphics.Color(0xFFF44336)
                                    .copy(alpha = 0.1f),
                        ),
                ) {
                    // The text uses the same color as the card, where it is drawn at 10% alpha, so
                    // the message stands out against its own tint.
                    Text(
                        msg,
                        modifier = Modifier.padding(12.dp),
                        color = androidx.compose.ui.graphics.Color(0xFFF44336),
                    )
                }
            }
            successMessage.value?.let { msg ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors =
                        CardDefaults.cardColors(
                            containerColor =
                                androidx.compose.ui.graphics.Color(0xFF4CAF50)
                                    .copy(alpha = 0.1f),
                        ),
                ) {
                    Text(
                        msg,
                        modifier = Modifier.padding(12.dp),
                        color = androidx.compose.ui.graphics.Color(0xFF4CAF50),
                    )
                }
            }

            // Username Section
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
            ) {
                OutlinedTextField(
                    value = username.value,
                    onValueChange = { username.value = it },
                    label = { Text("اسم المستخدم") },
                    leadingIcon = { Icon(Icons.Default.Person, null) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
            }

            // Phone Section
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
            ) {
                // The number and its country code are kept in separate states. The same
                // countryCodes list also feeds the parent phone field below.
                PhoneInputField(
                    value = phone.value,
                    onValueChange = { phone.value = it },
                    selectedCountryCode = selectedCountryCode.value,
                    countryCodes = countryCodes,
                    onCountryChange = {
                        selectedCountryCode.value = it
                    },
                    label = "رقم الهاتف",
                )
            }

            // Telegram Section
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
            ) {
                Row(
                    modifier = Modifier.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Icon(
                        Icons.Default.Send,
                        null,
                        tint = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.size(24.dp),
                    )
                    // weight(1f) gives the field all row width left after the fixed 24dp icon and
                    // the 12dp gap.
                    OutlinedTextField(
                        value = telegram.value,
                        onValueChange = { telegram.value = it },
                        label = { Text("بوت التليجرام") },
                        modifier = Modifier.weight(1f),
                        singleLine = true,
                    )
                }
            }

            // Gender Section
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
            ) {
                Row(
                    modifier = Modifier.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Icon(
                        Icons.Default.Person,
                        null,
                        tint = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.size(24.dp),
                    )
                    Row(
                        modifier = Modifier.weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // The stored values are the English keys "male" and "female", not the
                        // shown labels. If gender holds anything else, such as an empty string,
                        // neither button shows as selected until one is tapped.
                        listOf("male", "female").forEach { genderOption ->
                            OutlinedButton(
                                onClick = { gender.value = genderOption },
                                modifier = Modifier.defaultMinSize(minHeight = 32.dp),
                                colors =
                                    ButtonDefaults.outlinedButtonColors(
                                        containerColor =
                                            if (gender.value == genderOption) {
                                                // The selected option is filled with the primary
                                                // color and the other uses the surface color; the
                                                // contentColor below follows the same rule.
                                                MaterialTheme.colorScheme.primary
                                            } else {
                                                MaterialTheme.colorScheme.surface
                                            },
                                        contentColor =
                                            if (gender.value == genderOption) {
                                                MaterialTheme.colorScheme.onPrimary
                                            } else {
                                                MaterialTheme.colorScheme.onSurface
                                            },
                                    ),
                            ) {
                                // Only two options are iterated, so every value that is not "male"
                                // here is "female".
                                Text(if (genderOption == "male") "ذكر" else "أنثى")
                            }
                        }
                    }
                }
            }

            // Bio Section
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        Icon(
                            Icons.Default.Info,
                            null,
                            tint = MaterialTheme.colorScheme.primary,
                            modifier = Modifier.size(24.dp),
                        )
                        Text("نبذة عنك", fontWeight = FontWeight.Medium)
                    }
                    // The bio box starts at 3 lines and grows to 6, then scrolls inside the field
                    // instead of stretching the card.
                    OutlinedTextField(
                        value = bio.value,
                        onValueChange = { bio.value = it },
                        placeholder = { Text("اكتب نبذة عن نفسك...") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = false,
                        minLines = 3,
                        maxLines = 6,
                    )
                }
            }

            // Parent Info Section (Only for Regular Students)
            if (isRegularStudentOnly) {
                // Only regular students see the parent fields. The parent states still exist and
                // are still passed to the save when the section is hidden.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors =
                        CardDefaults.cardColors(
                            containerColor = androidx.compose.ui.graphics.Color(0xFFFF9800).copy(alpha = 0.05f),
                        ),
                ) {
                    Column(
                        modifier = Modifier.padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            Icon(
                                Icons.Default.Person,
                                null,
                                tint = androidx.compose.ui.graphics.Color(0xFFFF9800),
                                modifier = Modifier.size(24.dp),
                            )
                            Text(
                                "معلومات ولي الأمر",
                                fontWeight = FontWeight.Bold,
                                color = MaterialTheme.colorScheme.onSurface,
                            )
                        }

                        // Parent Name
                        OutlinedTextField(
                            value = parentName.value,
                            onValueChange = { parentName.value = it },
                            label = { Text("اسم ولي الأمر") },
                            leadingIcon = {
                                Icon(Icons.Default.Person, null, tint = androidx.compose.ui.graphics.Color(0xFFFF9800))
                            },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true,
                            colors =
                                OutlinedTextFieldDefaults.colors(
                                    focusedBorderColor = androidx.compose.ui.graphics.Color(0xFFFF9800),
                                ),
                        )

                        // Parent Relationship
                        var expandedRelationship by remember { mutableStateOf(false) }
                        // The chosen label text itself is written to parentRelationship; there is
                        // no separate key. A value that is not in this list is still shown in the
                        // field but matches no item.
                        val relationshipOptions =
                            listOf("الأب", "الأم", "الجد", "العم", "الخال", "أخ كبير", "أخت كبيرة", "أخرى")

                        // expandedRelationship is remembered inside the isRegularStudentOnly
                        // branch. When the section leaves composition the flag is dropped, and the
                        // menu comes back closed.
                        ExposedDropdownMenuBox(
                            expanded = expandedRelationship,
                            onExpandedChange = { expandedRelationship = it },
                        ) {
                            // The field is read-only and ignores typed input, so the menu items
                            // are the only way to set parentRelationship. menuAnchor ties the
                            // menu's position and the open/close toggle to this field.
                            OutlinedTextField(
                                value = parentRelationship.value,
                                onValueChange = {},
                                readOnly = true,
                                label = { Text("الصلة") },
                                leadingIcon = {
                                    Icon(Icons.Default.Person, null, tint = androidx.compose.ui.graphics.Color(0xFFFF9800))
                                },
                                trailingIcon = {
                                    ExposedDropdownMenuDefaults.TrailingIcon(
                                        expanded = expandedRelationship,
                                    )
                                },
                                modifier = Modifier.menuAnchor().fillMaxWidth(),
                                colors =
                                    OutlinedTextFieldDefaults.colors(
                                        focusedBorderColor = androidx.compose.ui.graphics.Color(0xFFFF9800),
                                    ),
                            )
                            ExposedDropdownMenu(
                                expanded = expandedRelationship,
                                onDismissRequest = {
                                    expandedRelationship = false
                                },
                            ) {
                                // Picking an option stores it and closes the menu in the same
                                // click.
                                relationshipOptions.forEach { option ->
                                    DropdownMenuItem(
                                        text = { Text(option) },
                                        onClick = {
                                            parentRelationship.value = option
                                            expandedRelationship = false
                                        },
                                    )
                                }
                            }
                        }

                        // Parent Phone
                        PhoneInputField(
                            value = parentPhone.value,
                            onValueChange = { parentPhone.value = it },
                            selectedCountryCode = selectedParentCountryCode.value,
                            countryCodes = countryCodes,
                            onCountryChange = {
                                selectedParentCountryCode.value = it
                            },
                            label = "هاتف ولي الأمر",
                        )
                    }
                }
            }
        }
    }
}
