/*
 * Hands out the ExamsViewModel key string through one lazily created shared factory. get and
 * provide both return KeyModule.provide after a null check.
 */
package com.draretec.colleges.ui.viewmodels;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ExamsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ExamsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Fails with a NullPointerException if the module method yields null.
    return Preconditions.checkNotNullFromProvides(ExamsViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder class is loaded on the first create call, which builds the single INSTANCE once.
   */
  private static final class InstanceHolder {
    private static final ExamsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ExamsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
