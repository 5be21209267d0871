/*
 * Builds three Hilt singletons that feed into one another: the persisted cookie jar goes into the
 * OkHttp client, and that client backs the Retrofit ApiService with a Gson converter. Because all
 * three are scoped to the singleton component, every injected ApiService shares one connection
 * pool and one cookie store.
 */
package com.draretec.colleges.di

import android.content.Context
import com.draretec.colleges.data.api.ApiService
import com.draretec.colleges.security.ApiUrlObfuscator
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * Keeps the server's cookies (its PHPSESSID session) in the app's private preferences, so a
     * signed-in session survives restarts. Expired cookies are dropped when read.
     */
    @Provides
    @Singleton
    fun provideCookieJar(@ApplicationContext context: Context): CookieJar = object : CookieJar {
        // Entries are keyed "host|cookieName", so a newer cookie with the same name for the same
        // host overwrites the older one. Values are the cookie's toString() form, which lets
        // Cookie.parse rebuild them.
        private val prefs = context.getSharedPreferences("cookies", Context.MODE_PRIVATE)

        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            val editor = prefs.edit()
            cookies.forEach { editor.putString("${url.host}|${it.name}", it.toString()) }
            editor.apply()
        }

        // The key prefix must match the request host exactly, so a cookie stored for one host is
        // never sent to another host or subdomain. A value that Cookie.parse rejects becomes null
        // and is skipped by mapNotNull.
        override fun loadForRequest(url: HttpUrl): List<Cookie> = prefs.all
            .filterKeys { it.startsWith("${url.host}|") }
            .mapNotNull { (_, value) -> Cookie.parse(url, value as String) }
            .filter { it.expiresAt > System.currentTimeMillis() }
    }

    /**
     * Connecting gives up after 30 seconds, and reading waits up to 60 seconds for data before
     * failing the call.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(cookieJar: CookieJar): OkHttpClient = OkHttpClient.Builder()
        .cookieJar(cookieJar)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    @Provides
    @Singleton
    fun provideApiService(client: OkHttpClient): ApiService = Retrofit.Builder()
        .baseUrl(ApiUrlObfuscator.getBaseUrl())
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
