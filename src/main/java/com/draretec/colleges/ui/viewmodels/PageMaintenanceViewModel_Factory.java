/*
 * Builds page-maintenance view models for Dagger. get() pulls a repository from the stored
 * provider and passes it to newInstance, which calls the view model constructor. Each get() call
 * yields a new view model, while whether the repository is shared depends on how its provider is
 * bound.
 */
package com.draretec.colleges.ui.viewmodels;

import com.draretec.colleges.data.repository.PageMaintenanceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PageMaintenanceViewModel_Factory implements Factory<PageMaintenanceViewModel> {
  private final Provider<PageMaintenanceRepository> repositoryProvider;

  public PageMaintenanceViewModel_Factory(
      Provider<PageMaintenanceRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PageMaintenanceViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static PageMaintenanceViewModel_Factory create(
      Provider<PageMaintenanceRepository> repositoryProvider) {
    return new PageMaintenanceViewModel_Factory(repositoryProvider);
  }

  public static PageMaintenanceViewModel newInstance(PageMaintenanceRepository repository) {
    return new PageMaintenanceViewModel(repository);
  }
}
