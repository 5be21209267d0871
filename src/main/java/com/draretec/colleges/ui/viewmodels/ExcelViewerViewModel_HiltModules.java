/*
 * Registers ExcelViewerViewModel with Hilt by its fully qualified class name. BindsModule puts the
 * instance into a string-keyed ViewModel map, and KeyModule puts the same name into a string set.
 */
package com.draretec.colleges.ui.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ExcelViewerViewModel_HiltModules {
  private ExcelViewerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * No body is needed, because Dagger supplies the injected ExcelViewerViewModel as the map
     * value. Keep this key equal to KeyModule.provide's string.
     */
    @Binds
    @IntoMap
    @StringKey("com.draretec.colleges.ui.viewmodels.ExcelViewerViewModel")
    public abstract ViewModel binds(ExcelViewerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.draretec.colleges.ui.viewmodels.ExcelViewerViewModel";
    }
  }
}
