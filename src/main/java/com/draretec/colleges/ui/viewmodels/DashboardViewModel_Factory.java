/*
 * Creates a new DashboardViewModel on each get() from the PreferencesManager its provider returns
 * at that time. create() and the constructor only keep the provider, so nothing is resolved until
 * a view model is asked for.
 */
package com.draretec.colleges.ui.viewmodels;

import com.draretec.colleges.data.local.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DashboardViewModel_Factory implements Factory<DashboardViewModel> {
  private final Provider<PreferencesManager> preferencesManagerProvider;

  public DashboardViewModel_Factory(Provider<PreferencesManager> preferencesManagerProvider) {
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  @Override
  public DashboardViewModel get() {
    return newInstance(preferencesManagerProvider.get());
  }

  public static DashboardViewModel_Factory create(
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new DashboardViewModel_Factory(preferencesManagerProvider);
  }

  /**
   * Static path for callers that already hold a PreferencesManager. It builds the view model
   * directly.
   */
  public static DashboardViewModel newInstance(PreferencesManager preferencesManager) {
    return new DashboardViewModel(preferencesManager);
  }
}
