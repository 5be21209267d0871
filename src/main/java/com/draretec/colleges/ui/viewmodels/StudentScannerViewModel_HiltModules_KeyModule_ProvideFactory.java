/*
 * Exposes KeyModule.provide() as a Dagger factory. create() returns one shared instance, and get()
 * simply delegates to provide().
 */
package com.draretec.colleges.ui.viewmodels;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StudentScannerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static StudentScannerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // The null check cannot fail, since the module returns a string literal.
    return Preconditions.checkNotNullFromProvides(StudentScannerViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Built lazily on the first create() call.
   */
  private static final class InstanceHolder {
    private static final StudentScannerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StudentScannerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
