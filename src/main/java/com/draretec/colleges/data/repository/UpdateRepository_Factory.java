/*
 * Builds a new UpdateRepository on each get() from the ApiService its provider returns at that
 * moment. The factory holds only the provider and never caches the repository it builds.
 */
package com.draretec.colleges.data.repository;

import com.draretec.colleges.data.api.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateRepository_Factory implements Factory<UpdateRepository> {
  private final Provider<ApiService> apiServiceProvider;

  public UpdateRepository_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public UpdateRepository get() {
    return newInstance(apiServiceProvider.get());
  }

  public static UpdateRepository_Factory create(Provider<ApiService> apiServiceProvider) {
    return new UpdateRepository_Factory(apiServiceProvider);
  }

  /**
   * Static so that code holding an ApiService can build the repository without creating a factory.
   */
  public static UpdateRepository newInstance(ApiService apiService) {
    return new UpdateRepository(apiService);
  }
}
