/*
 * Creates ExcelViewerViewModel objects from a single DownloadsRepository provider. get resolves
 * the provider and passes the result to newInstance, which calls the constructor.
 */
package com.draretec.colleges.ui.viewmodels;

import com.draretec.colleges.data.repository.DownloadsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExcelViewerViewModel_Factory implements Factory<ExcelViewerViewModel> {
  private final Provider<DownloadsRepository> repositoryProvider;

  public ExcelViewerViewModel_Factory(Provider<DownloadsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ExcelViewerViewModel get() {
    // Resolves the provider on every call, so each call yields a new view model.
    return newInstance(repositoryProvider.get());
  }

  public static ExcelViewerViewModel_Factory create(
      Provider<DownloadsRepository> repositoryProvider) {
    return new ExcelViewerViewModel_Factory(repositoryProvider);
  }

  public static ExcelViewerViewModel newInstance(DownloadsRepository repository) {
    return new ExcelViewerViewModel(repository);
  }
}
