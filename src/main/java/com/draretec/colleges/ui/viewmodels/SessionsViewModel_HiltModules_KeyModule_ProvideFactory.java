/*
 * Exposes KeyModule.provide() as a Dagger factory. create() hands out one shared instance, and
 * get() delegates.
 */
package com.draretec.colleges.ui.viewmodels;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SessionsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static SessionsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws if the module returns null, which this literal never is.
    return Preconditions.checkNotNullFromProvides(SessionsViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Initialized on the first create() call only.
   */
  private static final class InstanceHolder {
    private static final SessionsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SessionsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
