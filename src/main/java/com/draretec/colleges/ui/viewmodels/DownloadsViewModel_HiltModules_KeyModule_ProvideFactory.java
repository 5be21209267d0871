package com.draretec.colleges.ui.viewmodels;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Wraps KeyModule's class-name string as a Factory. create() hands back one shared instance from
 * InstanceHolder, and each get() routes through provide(), which throws if the module returns
 * null.
 */
public final class DownloadsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static DownloadsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(DownloadsViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Holder initialised on first access to create(). This yields a single stateless instance
   * without synchronisation code.
   */
  private static final class InstanceHolder {
    private static final DownloadsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DownloadsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
