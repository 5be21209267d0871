// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served here, and
// sign-in services are not rebuilt). It signs in with a Google credential by reading the e-mail
// claim of the Google ID token it carries; it verifies nothing and talks to no server.
package com.google.firebase.auth

import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject

open class AuthCredential internal constructor(val idToken: String?)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential(idToken)
}

class FirebaseUser internal constructor(val email: String?)

class AuthResult internal constructor(val user: FirebaseUser?)

class FirebaseAuth private constructor() {
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = try {
        val payload = credential.idToken!!.split('.')[1]
        val claims = JSONObject(String(Base64.decode(payload, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))
        Tasks.forResult(AuthResult(FirebaseUser(claims.optString("email").takeIf { it.isNotEmpty() })))
    } catch (e: Exception) {
        Tasks.forException(IllegalArgumentException("Invalid Google ID token", e))
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
