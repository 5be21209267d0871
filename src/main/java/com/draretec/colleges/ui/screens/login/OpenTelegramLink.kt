/*
 * Function object that, when invoked, starts an ACTION_VIEW intent for a fixed web link through
 * the given Context.
 */
package com.draretec.colleges.ui.screens.login

import android.content.Context
import android.content.Intent
import android.net.Uri

internal class OpenTelegramLink(private val context: Context) : () -> Unit {
    override fun invoke() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_contact"))
        context.startActivity(intent)
    }
}
