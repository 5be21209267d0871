/*
 * Registers StudentStatisticsViewModel for lookup by its fully qualified class name. BindsModule
 * puts the instance into a map of ViewModel under that name, and KeyModule adds the same name to a
 * set of strings. The two literals are identical, so the set entry names the map entry.
 */
package com.draretec.colleges.ui.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class StudentStatisticsViewModel_HiltModules {
  private StudentStatisticsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The abstract method has no body and is never called: Dagger reads its parameter and return
     * types to hand out the StudentStatisticsViewModel as a ViewModel.
     */
    @Binds
    @IntoMap
    @StringKey("com.draretec.colleges.ui.viewmodels.StudentStatisticsViewModel")
    public abstract ViewModel binds(StudentStatisticsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.draretec.colleges.ui.viewmodels.StudentStatisticsViewModel";
    }
  }
}
