/*
 * Supplies the view model's key string to Dagger through one shared factory object whose get()
 * delegates to provide().
 */
package com.draretec.colleges.ui.viewmodels;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PageMaintenanceViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static PageMaintenanceViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // The wrapped method returns a literal, so this null check cannot fail here.
    return Preconditions.checkNotNullFromProvides(PageMaintenanceViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder class delays creating INSTANCE until create() first runs, and class initialization
   * keeps it a single object across threads.
   */
  private static final class InstanceHolder {
    private static final PageMaintenanceViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PageMaintenanceViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
