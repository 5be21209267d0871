package com.draretec.colleges.ui.viewmodels;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Exposes KeyModule's class-name string as a Factory. create() always returns the single instance
 * held by InstanceHolder, and get() goes through provide(), which rejects a null string with
 * checkNotNullFromProvides.
 */
public final class AttendanceViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static AttendanceViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(AttendanceViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder class is initialised only on first use of create(). That gives one shared stateless
   * instance without explicit locking.
   */
  private static final class InstanceHolder {
    private static final AttendanceViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AttendanceViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
