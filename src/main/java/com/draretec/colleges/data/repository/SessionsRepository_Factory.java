/*
 * Builds a new SessionsRepository on every get() call by taking one value from each of four
 * providers and passing them to the constructor. The factory keeps no repository of its own, so
 * any sharing or scoping has to come from whatever wraps it. The constructor and create() only
 * store the providers, so no dependency is resolved until get() runs.
 */
package com.draretec.colleges.data.repository;

import android.content.Context;

import com.draretec.colleges.data.api.ApiService;
import com.draretec.colleges.data.local.PreferencesManager;
import com.draretec.colleges.utils.NetworkUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionsRepository_Factory implements Factory<SessionsRepository> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  private final Provider<Context> contextProvider;

  public SessionsRepository_Factory(Provider<ApiService> apiServiceProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<NetworkUtils> networkUtilsProvider, Provider<Context> contextProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.networkUtilsProvider = networkUtilsProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public SessionsRepository get() {
    // The providers are read in constructor order: API service, preferences, network utilities,
    // then context. An exception from any provider propagates, and no repository is built.
    return newInstance(apiServiceProvider.get(), preferencesManagerProvider.get(), networkUtilsProvider.get(), contextProvider.get());
  }

  public static SessionsRepository_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<NetworkUtils> networkUtilsProvider, Provider<Context> contextProvider) {
    return new SessionsRepository_Factory(apiServiceProvider, preferencesManagerProvider, networkUtilsProvider, contextProvider);
  }

  /**
   * Static so that a caller already holding the four dependencies can build the repository without
   * a factory instance.
   */
  public static SessionsRepository newInstance(ApiService apiService,
      PreferencesManager preferencesManager, NetworkUtils networkUtils, Context context) {
    return new SessionsRepository(apiService, preferencesManager, networkUtils, context);
  }
}
