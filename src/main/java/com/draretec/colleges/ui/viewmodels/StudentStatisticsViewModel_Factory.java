/*
 * Builds student statistics view models from a single repository provider. get() resolves the
 * repository, and newInstance hands it to the StudentStatisticsViewModel constructor.
 */
package com.draretec.colleges.ui.viewmodels;

import com.draretec.colleges.data.repository.StudentStatisticsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StudentStatisticsViewModel_Factory implements Factory<StudentStatisticsViewModel> {
  private final Provider<StudentStatisticsRepository> repositoryProvider;

  public StudentStatisticsViewModel_Factory(
      Provider<StudentStatisticsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public StudentStatisticsViewModel get() {
    // Returns a new view model on each call, while whether the repository is shared depends on its
    // binding.
    return newInstance(repositoryProvider.get());
  }

  public static StudentStatisticsViewModel_Factory create(
      Provider<StudentStatisticsRepository> repositoryProvider) {
    return new StudentStatisticsViewModel_Factory(repositoryProvider);
  }

  /**
   * Builds the view model directly from a ready repository, without going through a provider.
   */
  public static StudentStatisticsViewModel newInstance(StudentStatisticsRepository repository) {
    return new StudentStatisticsViewModel(repository);
  }
}
