/*
 * Supplies the OkHttp CookieJar by resolving a Context from its provider on each get() and passing
 * it to NetworkModule.INSTANCE.provideCookieJar. Any reuse of the jar across calls depends on the
 * module method or an outer scope.
 */
package com.draretec.colleges.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.CookieJar;

public final class NetworkModule_ProvideCookieJarFactory implements Factory<CookieJar> {
  private final Provider<Context> contextProvider;

  public NetworkModule_ProvideCookieJarFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CookieJar get() {
    return provideCookieJar(contextProvider.get());
  }

  public static NetworkModule_ProvideCookieJarFactory create(Provider<Context> contextProvider) {
    return new NetworkModule_ProvideCookieJarFactory(contextProvider);
  }

  public static CookieJar provideCookieJar(Context context) {
    // checkNotNullFromProvides rejects a null jar with an exception. HTTP clients built from this
    // binding therefore never receive null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideCookieJar(context));
  }
}
