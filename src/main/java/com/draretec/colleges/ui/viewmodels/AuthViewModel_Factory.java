/*
 * Builds a new AuthViewModel on each get() by resolving an AuthRepository and NetworkUtils from
 * their providers and passing them to the constructor. The factory stores only the two providers,
 * so nothing is resolved when it is created.
 */
package com.draretec.colleges.ui.viewmodels;

import com.draretec.colleges.data.repository.AuthRepository;
import com.draretec.colleges.utils.NetworkUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  public AuthViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<NetworkUtils> networkUtilsProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.networkUtilsProvider = networkUtilsProvider;
  }

  @Override
  public AuthViewModel get() {
    // The repository provider is resolved before the network utilities. If it throws, the second
    // provider is not called and no view model is returned.
    return newInstance(authRepositoryProvider.get(), networkUtilsProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<NetworkUtils> networkUtilsProvider) {
    return new AuthViewModel_Factory(authRepositoryProvider, networkUtilsProvider);
  }

  /**
   * Static path for callers that already hold both dependencies. It constructs the view model
   * without touching any provider.
   */
  public static AuthViewModel newInstance(AuthRepository authRepository,
      NetworkUtils networkUtils) {
    return new AuthViewModel(authRepository, networkUtils);
  }
}
