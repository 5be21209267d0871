/*
 * Runs a two-step sign-in form, Google sign-in through an activity-result launcher, and links to
 * contact and to registration. The input and step state lives in local holders that are passed
 * down to the card content and to onLoginClick. Loading, logged-in and server-error flows come
 * from AuthViewModel. A server error is copied into the local error holder, so the error panel
 * shows local and server messages the same way. Navigation home is driven only by the view model's
 * logged-in state, never directly by a button.
 */
package com.draretec.colleges.ui.screens.login

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.draretec.colleges.R
import com.draretec.colleges.ui.viewmodels.AuthViewModel
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FirebaseAuth

/**
 * Sign-in in two steps (username, then password), Google sign-in, and the contact and register
 * links. Reaching the signed-in state navigates home.
 */
@Composable
fun LoginScreen(
    onNavigateHome: () -> Unit,
    onNavigateToRegister: () -> Unit = {},
    authViewModel: AuthViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The one message shown in the error panel. Both the server error and the Google callback
    // write to it, and closing the panel resets it to empty.
    val errorMessage = remember { mutableStateOf("") }
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    // False means the username step and true means the password step. onLoginClick and the change
    // button in PasswordField are what switch it.
    val showPasswordField = remember { mutableStateOf(false) }
    val passwordVisible = remember { mutableStateOf(false) }
    val isLoading = authViewModel.isLoading.collectAsState()
    val isLoggedIn = authViewModel.isLoggedIn.collectAsState()
    val serverError = authViewModel.errorMessage.collectAsState()

    // Keyed on the flag, so this also navigates at once if the view model is already logged in
    // when the screen appears.
    LaunchedEffect(isLoggedIn.value) { if (isLoggedIn.value) onNavigateHome() }
    // Reruns only when the server message changes, and a null message leaves the local one as it
    // is.
    LaunchedEffect(serverError.value) { serverError.value?.let { errorMessage.value = it } }

    // The callback receives the result of the Google sign-in activity, together with the scope,
    // the Firebase auth instance, the view model and the error holder.
    val googleLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        GoogleSignInLauncherCallback(scope, FirebaseAuth.getInstance(), authViewModel, errorMessage)
    )

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Image(painterResource(R.drawable.almaaqal), contentDescription = null, modifier = Modifier.size(96.dp))
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineSmall)
        Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(24.dp)) {
            // Every state holder is passed by reference, so the card's fields and buttons change
            // the same values this screen reads.
            LoginCardContent(
                errorMessage, username, showPasswordField, 0xFF757575, password, passwordVisible,
                isLoading, authViewModel
            )
        }
        // A new client is built on each press. It asks for an ID token for the web client id in
        // resources, plus the email, and the launcher then starts its sign-in intent.
        OutlinedButton(
            onClick = {
                val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(context.getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build()
                googleLauncher.launch(GoogleSignIn.getClient(context, options).signInIntent)
            },
            modifier = Modifier.fillMaxWidth()
        ) { Text("تسجيل الدخول عبر Google") }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = OpenTelegramLink(context)) { Text(stringResource(R.string.contact)) }
            // onNavigateToRegister defaults to a no-op, so this button does nothing unless the
            // caller supplies a callback.
            TextButton(onClick = NavigateToRegisterClick(onNavigateToRegister)) { Text("إنشاء حساب") }
        }
    }
}

/** The error panel above the fields; closing it clears the message. */
@Composable
internal fun ErrorContent(errorMessage: MutableState<String>, username: MutableState<String>) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(errorMessage.value, color = MaterialTheme.colorScheme.error, modifier = Modifier.weight(1f))
            // Clearing to empty is what hides the message.
            TextButton(onClick = { errorMessage.value = "" }) { Text("إغلاق") }
        }
    }
}

/**
 * Username input for the first step. Each change is trimmed, so spaces at either end are dropped
 * as they are typed: typing "user " keeps "user".
 */
@Composable
internal fun UsernameField(textSecondaryColor: Long, username: MutableState<String>) {
    OutlinedTextField(
        value = username.value,
        onValueChange = { username.value = it.trim() },
        label = { Text("اسم المستخدم أو البريد الإلكتروني") },
        supportingText = { Text("أدخل اسم المستخدم ثم اضغط تسجيل الدخول", color = Color(textSecondaryColor)) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        modifier = Modifier.fillMaxWidth()
    )
}

/** The password step; the username is shown above it with a way back to change it. */
@Composable
internal fun PasswordField(
    textSecondaryColor: Long,
    showPasswordField: MutableState<Boolean>,
    password: MutableState<String>,
    username: MutableState<String>,
    passwordVisible: MutableState<Boolean>
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(username.value, color = Color(textSecondaryColor), modifier = Modifier.weight(1f))
            // Going back to the username step also clears the password, so an old password is
            // never sent with a changed username.
            TextButton(onClick = { showPasswordField.value = false; password.value = "" }) { Text("تغيير") }
        }
        OutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it },
            label = { Text("كلمة المرور") },
            singleLine = true,
            visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            trailingIcon = {
                IconButton(onClick = { passwordVisible.value = !passwordVisible.value }) {
                    // The icon shows the action a press would take: VisibilityOff while the
                    // password is visible, and Visibility while it is hidden.
                    Icon(if (passwordVisible.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility, contentDescription = "إظهار كلمة المرور")
                }
            },
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/** First press moves to the password step; the second signs in. An empty field is refused. */
internal fun onLoginClick(
    authViewModel: AuthViewModel,
    showPasswordField: MutableState<Boolean>,
    username: MutableState<String>,
    password: MutableState<String>
) {
    // The branches are checked in order. With username "user1", the first press only opens the
    // password step. A later press sends login only if the password is non-empty. A blank username
    // stops here at either step.
    when {
        username.value.isBlank() -> return
        !showPasswordField.value -> showPasswordField.value = true
        // The check is isNotEmpty, not isBlank, so a password made only of spaces is still sent to
        // login.
        password.value.isNotEmpty() -> authViewModel.login(username.value, password.value)
    }
}
