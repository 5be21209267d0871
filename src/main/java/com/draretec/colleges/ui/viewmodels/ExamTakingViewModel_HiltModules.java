/*
 * Registers ExamTakingViewModel with Hilt by its fully qualified class name. BindsModule binds the
 * instance into a string-keyed ViewModel map, and KeyModule adds the same name to a string set.
 */
package com.draretec.colleges.ui.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ExamTakingViewModel_HiltModules {
  private ExamTakingViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract binding with no body, so Dagger supplies the injected ExamTakingViewModel as the
     * map value. Keep this key identical to the string returned by KeyModule.provide.
     */
    @Binds
    @IntoMap
    @StringKey("com.draretec.colleges.ui.viewmodels.ExamTakingViewModel")
    public abstract ViewModel binds(ExamTakingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.draretec.colleges.ui.viewmodels.ExamTakingViewModel";
    }
  }
}
