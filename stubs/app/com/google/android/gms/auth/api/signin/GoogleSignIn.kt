// Stand-in for Google Sign-In's entry points (the play-services-auth served here lacks
// GoogleSignIn and GoogleSignInClient, and sign-in services are not rebuilt). The sign-in intent
// names the Google Sign-In action for this app; its result carries the chosen account as the
// parcelable extra "googleSignInAccount", which getSignedInAccountFromIntent hands back, or
// fails with status 12501 (cancelled) when there is none.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient internal constructor(context: Context) {
    val signInIntent: Intent = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(context.packageName)
}

object GoogleSignIn {
    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient(context)

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> =
        data?.getParcelableExtra<GoogleSignInAccount>("googleSignInAccount")?.let { Tasks.forResult(it) }
            ?: Tasks.forException(ApiException(Status(12501)))
}
