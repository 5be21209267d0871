/*
 * Registers AuthViewModel in two multibindings. BindsModule maps the class's fully qualified name
 * to the instance as a ViewModel, and KeyModule contributes that same name to a set of strings.
 * The name literal appears twice and both copies must match.
 */
package com.draretec.colleges.ui.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class AuthViewModel_HiltModules {
  private AuthViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.draretec.colleges.ui.viewmodels.AuthViewModel")
    public abstract ViewModel binds(AuthViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.draretec.colleges.ui.viewmodels.AuthViewModel";
    }
  }
}
