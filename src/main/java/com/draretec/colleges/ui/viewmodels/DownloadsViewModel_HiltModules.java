/*
 * Adds DownloadsViewModel to two multibindings. BindsModule binds the instance into a ViewModel
 * map under its fully qualified class name, and KeyModule contributes that name to a string set.
 * Both literals must stay identical so the key and entry correspond.
 */
package com.draretec.colleges.ui.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class DownloadsViewModel_HiltModules {
  private DownloadsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.draretec.colleges.ui.viewmodels.DownloadsViewModel")
    public abstract ViewModel binds(DownloadsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.draretec.colleges.ui.viewmodels.DownloadsViewModel";
    }
  }
}
