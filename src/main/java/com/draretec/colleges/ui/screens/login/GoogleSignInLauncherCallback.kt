/*
 * Handles the result of the Google sign-in activity. Inside a coroutine it reads the Google
 * account from the returned intent, exchanges its ID token for a Firebase credential, signs in to
 * Firebase and hands the user's email to AuthViewModel.signInWithGoogle. Failures are not thrown;
 * they write text into the shared errorMessage state. The one exception is status 12501, which
 * clears the view model's error instead. Because the class implements (ActivityResult) -> Unit, an
 * instance can be used directly wherever an activity-result callback of that type is expected.
 */
package com.draretec.colleges.ui.screens.login

import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import com.draretec.colleges.ui.viewmodels.AuthViewModel
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * The class holds no state of its own. Its only output besides the view model call is
 * errorMessage, which the coroutine overwrites on each failure.
 */
internal class GoogleSignInLauncherCallback(
    private val coroutineScope: CoroutineScope,
    private val firebaseAuth: FirebaseAuth,
    private val authViewModel: AuthViewModel,
    private val errorMessage: MutableState<String>
) : (ActivityResult) -> Unit {
    
    /**
     * Returns at once and does all work, including the suspending Firebase call, in a coroutine on
     * coroutineScope. If that scope is cancelled first, neither sign-in nor a message happens.
     */
    override fun invoke(result: ActivityResult) {
        coroutineScope.launch {
            try {
                // getResult rethrows a failed task as ApiException, so Google-side failures reach
                // the status-code branch rather than the generic catch.
                val account = GoogleSignIn.getSignedInAccountFromIntent(result.data)
                    .getResult(ApiException::class.java)
                
                // A null account and a null token both fall to the final else branch, which sets
                // the generic data error.
                val idToken = account?.idToken
                if (idToken != null) {
                    val credential = GoogleAuthProvider.getCredential(idToken, null)
                    // await suspends until Firebase finishes. A Firebase failure surfaces as an
                    // exception that is not ApiException, so it lands in the last catch with its
                    // localized message.
                    val authResult = firebaseAuth.signInWithCredential(credential).await()
                    val email = authResult.user?.email
                    
                    if (email != null) {
                        // Only the email reaches the view model; the Firebase user object itself
                        // is not passed on.
                        authViewModel.signInWithGoogle(email)
                    } else {
                        errorMessage.value = "فشل في الحصول على البريد الإلكتروني من Google"
                    }
                } else {
                    errorMessage.value = "فشل في الحصول على بيانات Google"
                }
            } catch (e: ApiException) {
                // Handle specific Google Sign-In errors
                when (e.statusCode) {
                    10 -> {
                        // DEVELOPER_ERROR
                        errorMessage.value =
                            "خطأ في إعدادات Google Sign-In (10 - DEVELOPER_ERROR)\n\n" +
                            "⚠️ الأسباب المحتملة:\n" +
                            "1. SHA-1 fingerprint للـ release keystore غير مضاف في Firebase Console\n" +
                            "2. OAuth consent screen في وضع Testing بدلاً من Production\n" +
                            "3. Package name غير متطابق\n" +
                            "4. Google Sign-In غير مفعّل في Authentication\n\n" +
                            "📋 الحلول المطلوبة:\n" +
                            "1. احصل على SHA-1 من release keystore:\n" +
                            "   keytool -list -v -keystore [مسار_keystore] -alias [alias]\n\n" +
                            "2. أضف SHA-1 في Firebase Console:\n" +
                            "   Firebase → Project Settings → Your apps → Android app\n" +
                            "   → SHA certificate fingerprints → Add fingerprint\n\n" +
                            "3. تأكد من أن OAuth consent screen في وضع Production:\n" +
                            "   Google Cloud Console → APIs & Services → OAuth consent screen\n" +
                            "   → Publishing status: In production\n\n" +
                            "4. حمّل google-services.json المحدث بعد إضافة SHA-1"
                    }
                    // Status 12500 gets its own setup text, separate from status 10.
                    12500 -> {
                        errorMessage.value =
                            "خطأ في إعدادات Google Sign-In (12500 - DEVELOPER_ERROR)\n\n" +
                            "⚠️ السبب الرئيسي: SHA-1 fingerprint غير مضاف في Firebase Console\n\n" +
                            "📋 الخطوات المطلوبة:\n" +
                            "1. احصل على SHA-1 من Android Studio:\n" +
                            "   Gradle → android/colleges → Tasks → android → signingReport\n\n" +
                            "2. أضف SHA-1 في Firebase Console:\n" +
                            "   Firebase → Project Settings → Your apps → Android app\n" +
                            "   → SHA certificate fingerprints → Add fingerprint\n\n" +
                            "3. حمّل google-services.json المحدث واستبدل الملف\n\n" +
                            "4. Sync المشروع في Android Studio\n\n" +
                            "💡 بعد إضافة SHA-1، سيتم إنشاء OAuth Client تلقائياً"
                    }
                    // No message is written here. A cancel leaves errorMessage holding whatever it
                    // held before, while the view model's error is reset.
                    12501 -> {
                        // User cancelled
                        authViewModel.clearError()
                    }
                    else -> {
                        // Any other status shows its code and the exception message; for example,
                        // status 7 yields text containing "(7)".
                        errorMessage.value =
                            "فشل تسجيل الدخول عبر Google (${e.statusCode}): ${e.message}"
                    }
                }
            } catch (e: Exception) {
                // Catches everything else, including Firebase sign-in failures and anything thrown
                // by signInWithGoogle. A CancellationException is also an Exception, so it ends up
                // here too.
                errorMessage.value = "خطأ غير متوقع: ${e.localizedMessage}"
            }
        }
    }
}
