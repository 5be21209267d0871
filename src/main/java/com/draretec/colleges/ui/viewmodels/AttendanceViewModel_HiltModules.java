/*
 * Registers AttendanceViewModel for view model lookup in two parts. BindsModule puts the instance
 * into a map of ViewModel keyed by its fully qualified class name, and KeyModule adds the same
 * name to a set of strings. The two literals must stay identical for the map key and set entry to
 * line up.
 */
package com.draretec.colleges.ui.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class AttendanceViewModel_HiltModules {
  private AttendanceViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.draretec.colleges.ui.viewmodels.AttendanceViewModel")
    public abstract ViewModel binds(AttendanceViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.draretec.colleges.ui.viewmodels.AttendanceViewModel";
    }
  }
}
