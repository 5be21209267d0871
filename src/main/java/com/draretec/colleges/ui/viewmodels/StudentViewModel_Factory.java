/*
 * Builds StudentViewModel instances from two dependencies, a StudentRepository and a
 * DataLoadStatusManager. Each get call asks both providers for a value and hands them to
 * newInstance, which calls the constructor in that argument order. A new view model is created per
 * call.
 */
package com.draretec.colleges.ui.viewmodels;

import com.draretec.colleges.data.manager.DataLoadStatusManager;
import com.draretec.colleges.data.repository.StudentRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StudentViewModel_Factory implements Factory<StudentViewModel> {
  /**
   * Held rather than resolved up front, so the repository is fetched only when a view model is
   * actually built.
   */
  private final Provider<StudentRepository> studentRepositoryProvider;

  private final Provider<DataLoadStatusManager> dataLoadStatusManagerProvider;

  public StudentViewModel_Factory(Provider<StudentRepository> studentRepositoryProvider,
      Provider<DataLoadStatusManager> dataLoadStatusManagerProvider) {
    this.studentRepositoryProvider = studentRepositoryProvider;
    this.dataLoadStatusManagerProvider = dataLoadStatusManagerProvider;
  }

  @Override
  public StudentViewModel get() {
    // Both providers are queried on every call, repository first, then the status manager; if
    // either get throws, no view model is made.
    return newInstance(studentRepositoryProvider.get(), dataLoadStatusManagerProvider.get());
  }

  public static StudentViewModel_Factory create(
      Provider<StudentRepository> studentRepositoryProvider,
      Provider<DataLoadStatusManager> dataLoadStatusManagerProvider) {
    return new StudentViewModel_Factory(studentRepositoryProvider, dataLoadStatusManagerProvider);
  }

  /**
   * Static entry that skips the providers entirely; arguments pass straight to the constructor in
   * the same order.
   */
  public static StudentViewModel newInstance(StudentRepository studentRepository,
      DataLoadStatusManager dataLoadStatusManager) {
    return new StudentViewModel(studentRepository, dataLoadStatusManager);
  }
}
