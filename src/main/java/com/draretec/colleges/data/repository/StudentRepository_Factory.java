/*
 * Supplies a fresh StudentRepository for each get() by resolving the API service, preferences
 * manager, network utilities and context from their providers and passing them straight to the
 * constructor. Building the factory through create() or the constructor resolves nothing. A
 * dependency that fails therefore only shows up when a repository is requested.
 */
package com.draretec.colleges.data.repository;

import android.content.Context;

import com.draretec.colleges.data.api.ApiService;
import com.draretec.colleges.data.local.PreferencesManager;
import com.draretec.colleges.utils.NetworkUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StudentRepository_Factory implements Factory<StudentRepository> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  private final Provider<Context> contextProvider;

  public StudentRepository_Factory(Provider<ApiService> apiServiceProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<NetworkUtils> networkUtilsProvider, Provider<Context> contextProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.networkUtilsProvider = networkUtilsProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public StudentRepository get() {
    // Each call resolves all four providers again. Whether the same ApiService or
    // PreferencesManager comes back each time depends on how those providers are scoped, not on
    // this class.
    return newInstance(apiServiceProvider.get(), preferencesManagerProvider.get(), networkUtilsProvider.get(), contextProvider.get());
  }

  public static StudentRepository_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<NetworkUtils> networkUtilsProvider, Provider<Context> contextProvider) {
    return new StudentRepository_Factory(apiServiceProvider, preferencesManagerProvider, networkUtilsProvider, contextProvider);
  }

  /**
   * Static path for callers that already hold the dependencies. It bypasses the providers
   * entirely.
   */
  public static StudentRepository newInstance(ApiService apiService,
      PreferencesManager preferencesManager, NetworkUtils networkUtils, Context context) {
    return new StudentRepository(apiService, preferencesManager, networkUtils, context);
  }
}
