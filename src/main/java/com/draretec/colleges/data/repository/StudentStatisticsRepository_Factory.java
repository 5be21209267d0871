/*
 * Supplies a new StudentStatisticsRepository on each get() by resolving the single ApiService
 * provider and passing the result to the constructor. create() only wraps the provider, so
 * resolution waits until get() is called.
 */
package com.draretec.colleges.data.repository;

import com.draretec.colleges.data.api.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StudentStatisticsRepository_Factory implements Factory<StudentStatisticsRepository> {
  private final Provider<ApiService> apiServiceProvider;

  public StudentStatisticsRepository_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public StudentStatisticsRepository get() {
    return newInstance(apiServiceProvider.get());
  }

  public static StudentStatisticsRepository_Factory create(
      Provider<ApiService> apiServiceProvider) {
    return new StudentStatisticsRepository_Factory(apiServiceProvider);
  }

  /**
   * Static path for callers that already hold an ApiService. It constructs the repository
   * directly, with no provider involved.
   */
  public static StudentStatisticsRepository newInstance(ApiService apiService) {
    return new StudentStatisticsRepository(apiService);
  }
}
