/*
 * Registers PageMaintenanceViewModel with Hilt in two halves. BindsModule adds the instance to a
 * ViewModel map under its class name, and KeyModule adds the same name to a set of strings.
 */
package com.draretec.colleges.ui.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class PageMaintenanceViewModel_HiltModules {
  private PageMaintenanceViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This key must equal the string returned by KeyModule.provide exactly.
     */
    @Binds
    @IntoMap
    @StringKey("com.draretec.colleges.ui.viewmodels.PageMaintenanceViewModel")
    public abstract ViewModel binds(PageMaintenanceViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.draretec.colleges.ui.viewmodels.PageMaintenanceViewModel";
    }
  }
}
