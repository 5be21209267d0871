/*
 * Builds StudentTeamGradesViewModel instances on demand. get pulls an ApiService from the stored
 * provider and passes it to newInstance, which calls the constructor. Each get call yields a new
 * view model; whether the ApiService is shared is decided by the provider, not here.
 */
package com.draretec.colleges.ui.viewmodels;

import com.draretec.colleges.data.api.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StudentTeamGradesViewModel_Factory implements Factory<StudentTeamGradesViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  public StudentTeamGradesViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public StudentTeamGradesViewModel get() {
    // The provider is asked afresh on every call rather than once at construction.
    return newInstance(apiServiceProvider.get());
  }

  public static StudentTeamGradesViewModel_Factory create(
      Provider<ApiService> apiServiceProvider) {
    return new StudentTeamGradesViewModel_Factory(apiServiceProvider);
  }

  public static StudentTeamGradesViewModel newInstance(ApiService apiService) {
    return new StudentTeamGradesViewModel(apiService);
  }
}
