package com.draretec.colleges.ui.screens.profile

import com.draretec.colleges.data.models.ProfileData

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.*
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.draretec.colleges.data.manager.DataLoadStatusManager
import com.draretec.colleges.ui.screens.about.AboutAppScreen
import com.draretec.colleges.ui.screens.students.StudentsListScreen
import com.draretec.colleges.ui.viewmodels.AuthViewModel
import com.draretec.colleges.ui.viewmodels.ProfileViewModel
import com.draretec.colleges.ui.viewmodels.StudentViewModel
import dagger.hilt.android.EntryPointAccessors

/** Texts of the logout dialog's buttons. */
internal object LogoutDialogLabels {
    val confirm: @Composable RowScope.() -> Unit = { Text("تسجيل الخروج", fontWeight = FontWeight.Bold) }
    val cancel: @Composable RowScope.() -> Unit = { Text("إلغاء") }
}

internal val countryCodes = listOf(
    CountryCode("iq", "+964", "العراق", "🇮🇶"), CountryCode("sa", "+966", "السعودية", "🇸🇦"), CountryCode("jo", "+962", "الأردن", "🇯🇴"),
    CountryCode("sy", "+963", "سوريا", "🇸🇾"), CountryCode("kw", "+965", "الكويت", "🇰🇼"), CountryCode("ae", "+971", "الإمارات", "🇦🇪"),
    CountryCode("eg", "+20", "مصر", "🇪🇬"), CountryCode("tr", "+90", "تركيا", "🇹🇷"), CountryCode("us", "+1", "الولايات المتحدة", "🇺🇸")
)

/** Splits a stored number into its country code (the longest that matches) and the local part. */
internal fun splitPhone(phone: String?, codes: List<String>): Pair<String, String> {
    val code = codes.firstOrNull { phone?.startsWith(it) == true } ?: return "+964" to (phone ?: "")
    return code to phone!!.removePrefix(code)
}

/** The edit-profile dialog, filled from the profile; only changed values are sent. */
@Composable
internal fun EditProfileDialog(profile: ProfileData, viewModel: ProfileViewModel, onDismiss: () -> Unit, onSave: (ProfileData) -> Unit) {
    val codes = countryCodes.map { it.code }
    val (phoneCode, phoneLocal) = splitPhone(profile.phone, codes.sortedWith(EditProfileDialogLengthComparator1()))
    val (parentCode, parentLocal) = splitPhone(profile.parent_phone, codes.sortedWith(EditProfileDialogLengthComparator2()))
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val successMessage = remember { mutableStateOf<String?>(null) }
    val phone = remember { mutableStateOf(phoneLocal) }
    val selectedCountryCode = remember { mutableStateOf(phoneCode) }
    val parentPhone = remember { mutableStateOf(parentLocal) }
    val selectedParentCountryCode = remember { mutableStateOf(parentCode) }
    val username = remember { mutableStateOf(profile.username ?: "") }
    val telegram = remember { mutableStateOf(profile.telegram ?: "") }
    val gender = remember { mutableStateOf(profile.gender ?: "") }
    val bio = remember { mutableStateOf(profile.bio ?: "") }
    val parentName = remember { mutableStateOf(profile.parent_name ?: "") }
    val parentRelationship = remember { mutableStateOf(profile.parent_relationship ?: "") }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize()) {
            EditProfileRtlContent(profile.userRole == "Student" && profile.is_general_student != true, onDismiss, viewModel, isLoading,
                errorMessage, successMessage, phone, selectedCountryCode, parentPhone, selectedParentCountryCode, username, profile,
                telegram, gender, bio, parentName, parentRelationship, onSave, countryCodes)()
        }
    }
}

/** A phone number field with its country-code picker. */
@Composable
fun PhoneInputField(value: String, onValueChange: (String) -> Unit, selectedCountryCode: String, countryCodes: List<CountryCode>,
    onCountryChange: (String) -> Unit, label: String) {
    var expanded by remember { mutableStateOf(false) }
    Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Box {
            OutlinedButton(onClick = { expanded = true }) {
                Text("${countryCodes.firstOrNull { it.code == selectedCountryCode }?.flag ?: ""} $selectedCountryCode")
            }
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                countryCodes.forEach { c ->
                    DropdownMenuItem(text = { Text("${c.flag} ${c.name} ${c.code}") }, onClick = { onCountryChange(c.code); expanded = false })
                }
            }
        }
        OutlinedTextField(value = value, onValueChange = onValueChange, label = { Text(label) }, singleLine = true,
            leadingIcon = { Icon(Icons.Default.Phone, null) }, modifier = Modifier.weight(1f))
    }
}

/** The change-password page: current, new and confirmed password with strength and match hints. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChangePasswordScreen(onBack: () -> Unit, onChangePassword: (String, String) -> Unit, isLoading: Boolean, error: String?,
    successMessage: String?, onResetState: () -> Unit) {
    val colorScheme = MaterialTheme.colorScheme
    val currentPassword = remember { mutableStateOf("") }
    val showCurrent = remember { mutableStateOf(false) }
    val newPassword = remember { mutableStateOf("") }
    val showNew = remember { mutableStateOf(false) }
    val confirmPassword = remember { mutableStateOf("") }
    val showConfirm = remember { mutableStateOf(false) }
    LaunchedEffect(successMessage) { if (successMessage != null) dismissAfterDelay { onResetState(); onBack() } }
    Surface(Modifier.fillMaxSize(), color = colorScheme.background) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            TopAppBar(title = { Text("تغيير كلمة المرور", fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBack) { ChangePasswordBackIconLambda(colorScheme).invoke() } })
            error?.let { Text(it, color = colorScheme.error, modifier = Modifier.padding(horizontal = 22.dp)) }
            successMessage?.let { Text(it, color = Color(0xFF4CAF50), modifier = Modifier.padding(horizontal = 22.dp)) }
            ChangePasswordFieldsLambda(colorScheme, currentPassword, showCurrent, newPassword, showNew, confirmPassword, showConfirm,
                isLoading, onChangePassword, onBack).invoke(this)
        }
    }
}

@Composable
internal fun RowScope.ChangePasswordButtonLabel(isLoading: Boolean) = changePasswordButtonContent(isLoading)(this)

@Composable
fun PasswordField(label: String, value: String, onValueChange: (String) -> Unit, show: Boolean, onToggleShow: () -> Unit, icon: ImageVector) {
    OutlinedTextField(value = value, onValueChange = onValueChange, label = { Text(label) }, singleLine = true,
        leadingIcon = { Icon(icon, null) }, modifier = Modifier.fillMaxWidth(),
        visualTransformation = if (show) VisualTransformation.None else PasswordVisualTransformation(),
        trailingIcon = { IconButton(onClick = onToggleShow) { PasswordVisibilityIcon(show, MaterialTheme.colorScheme) } })
}

/** 0..4: one point each for 8+ characters, a letter, a digit and a symbol. */
internal fun passwordStrength(password: String): Int =
    listOf(password.length >= 8, password.any { it.isLetter() }, password.any { it.isDigit() }, password.any { !it.isLetterOrDigit() }).count { it }

@Composable
fun PasswordStrengthIndicator(password: String) {
    val score = passwordStrength(password)
    val (label, color) = when {
        score <= 1 -> "ضعيفة" to Color(0xFFF44336)
        score <= 3 -> "متوسطة" to Color(0xFFFF9800)
        else -> "قوية" to Color(0xFF4CAF50)
    }
    Column {
        LinearProgressIndicator(progress = { score / 4f }, color = color, modifier = Modifier.fillMaxWidth())
        Text("قوة كلمة المرور: $label", color = color, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
fun PasswordMatchIndicator(password: String, confirmPassword: String) {
    val match = password == confirmPassword
    Text(if (match) "كلمتا المرور متطابقتان" else "كلمتا المرور غير متطابقتين",
        color = if (match) Color(0xFF4CAF50) else Color(0xFFF44336), style = MaterialTheme.typography.bodySmall)
}
