/*
 * Creates ExportSessionsViewModel objects for dependency injection from providers of an
 * ExportSessionsRepository, a NetworkUtils and a Context. get resolves the three providers in that
 * order and passes them to newInstance, which calls the constructor directly. The constructor and
 * create only store the providers.
 */
package com.draretec.colleges.ui.viewmodels;

import android.content.Context;

import com.draretec.colleges.data.repository.ExportSessionsRepository;
import com.draretec.colleges.utils.NetworkUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExportSessionsViewModel_Factory implements Factory<ExportSessionsViewModel> {
  /**
   * Stored as providers, so nothing is resolved until get runs.
   */
  private final Provider<ExportSessionsRepository> exportSessionsRepositoryProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  private final Provider<Context> contextProvider;

  public ExportSessionsViewModel_Factory(
      Provider<ExportSessionsRepository> exportSessionsRepositoryProvider,
      Provider<NetworkUtils> networkUtilsProvider, Provider<Context> contextProvider) {
    this.exportSessionsRepositoryProvider = exportSessionsRepositoryProvider;
    this.networkUtilsProvider = networkUtilsProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ExportSessionsViewModel get() {
    // Each call requests all three dependencies again and constructs a new view model, so no
    // instance is shared between calls.
    return newInstance(exportSessionsRepositoryProvider.get(), networkUtilsProvider.get(), contextProvider.get());
  }

  public static ExportSessionsViewModel_Factory create(
      Provider<ExportSessionsRepository> exportSessionsRepositoryProvider,
      Provider<NetworkUtils> networkUtilsProvider, Provider<Context> contextProvider) {
    return new ExportSessionsViewModel_Factory(exportSessionsRepositoryProvider, networkUtilsProvider, contextProvider);
  }

  /**
   * Builds the view model from dependencies the caller already holds, bypassing the providers.
   */
  public static ExportSessionsViewModel newInstance(
      ExportSessionsRepository exportSessionsRepository, NetworkUtils networkUtils, Context context) {
    return new ExportSessionsViewModel(exportSessionsRepository, networkUtils, context);
  }
}
