/*
 * Creates ExamAttendanceViewModel objects for dependency injection from providers of an
 * ExamRepository, a PreferencesManager and a Context. get resolves the three providers in that
 * order and hands the values to newInstance, which calls the view model constructor directly.
 */
package com.draretec.colleges.ui.viewmodels;

import android.content.Context;

import com.draretec.colleges.data.local.PreferencesManager;
import com.draretec.colleges.data.repository.ExamRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExamAttendanceViewModel_Factory implements Factory<ExamAttendanceViewModel> {
  /**
   * The providers are kept unresolved, so no dependency is obtained until get is called.
   */
  private final Provider<ExamRepository> repositoryProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<Context> contextProvider;

  public ExamAttendanceViewModel_Factory(Provider<ExamRepository> repositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider, Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ExamAttendanceViewModel get() {
    // Every call asks each provider again and constructs a new view model, so two calls never
    // return the same instance.
    return newInstance(repositoryProvider.get(), preferencesManagerProvider.get(), contextProvider.get());
  }

  public static ExamAttendanceViewModel_Factory create(
      Provider<ExamRepository> repositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider, Provider<Context> contextProvider) {
    return new ExamAttendanceViewModel_Factory(repositoryProvider, preferencesManagerProvider, contextProvider);
  }

  /**
   * Lets callers that already hold the three dependencies build the view model without going
   * through any provider.
   */
  public static ExamAttendanceViewModel newInstance(ExamRepository repository,
      PreferencesManager preferencesManager, Context context) {
    return new ExamAttendanceViewModel(repository, preferencesManager, context);
  }
}
