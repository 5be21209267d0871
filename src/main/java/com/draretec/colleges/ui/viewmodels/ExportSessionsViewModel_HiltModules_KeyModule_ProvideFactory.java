/*
 * Supplies the ExportSessionsViewModel key string from one shared factory. get and provide both
 * return the null-checked value of KeyModule.provide.
 */
package com.draretec.colleges.ui.viewmodels;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ExportSessionsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ExportSessionsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // A null from the module method raises a NullPointerException here instead of entering the key
    // set.
    return Preconditions.checkNotNullFromProvides(ExportSessionsViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * INSTANCE is created when create first touches the holder class, which happens exactly once.
   */
  private static final class InstanceHolder {
    private static final ExportSessionsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ExportSessionsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
