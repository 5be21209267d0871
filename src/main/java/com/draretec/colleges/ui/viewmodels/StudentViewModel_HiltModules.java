/*
 * Registers StudentViewModel for lookup by its fully qualified class name. BindsModule places the
 * instance in a map of ViewModel under that name, and KeyModule adds the same name to a string
 * set; both literals match exactly.
 */
package com.draretec.colleges.ui.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class StudentViewModel_HiltModules {
  private StudentViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Only the signature matters: it exposes the StudentViewModel parameter as the map's ViewModel
     * value under the string key.
     */
    @Binds
    @IntoMap
    @StringKey("com.draretec.colleges.ui.viewmodels.StudentViewModel")
    public abstract ViewModel binds(StudentViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.draretec.colleges.ui.viewmodels.StudentViewModel";
    }
  }
}
