/*
 * Builds WebViewPreloader instances from an Android Context and a PreferencesManager. get asks
 * both stored providers for values and passes them to newInstance, which calls the constructor
 * with context first. Every get call creates a new preloader, while sharing of the two
 * dependencies depends on their providers.
 */
package com.draretec.colleges.utils;

import android.content.Context;

import com.draretec.colleges.data.local.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WebViewPreloader_Factory implements Factory<WebViewPreloader> {
  /**
   * A provider rather than a Context value, so no Context is fetched until a preloader is built.
   */
  private final Provider<Context> contextProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  public WebViewPreloader_Factory(Provider<Context> contextProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.contextProvider = contextProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  @Override
  public WebViewPreloader get() {
    // Queries context then preferences on each call; an exception from either provider stops
    // construction.
    return newInstance(contextProvider.get(), preferencesManagerProvider.get());
  }

  public static WebViewPreloader_Factory create(Provider<Context> contextProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new WebViewPreloader_Factory(contextProvider, preferencesManagerProvider);
  }

  /**
   * Static path that bypasses the providers and forwards both arguments unchanged to the
   * constructor.
   */
  public static WebViewPreloader newInstance(Context context,
      PreferencesManager preferencesManager) {
    return new WebViewPreloader(context, preferencesManager);
  }
}
