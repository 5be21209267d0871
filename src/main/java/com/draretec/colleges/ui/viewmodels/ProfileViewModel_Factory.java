/*
 * Builds profile view models from four providers: profile and student repositories, a preferences
 * manager and network utilities. The constructor and create() only store the providers, so nothing
 * is resolved until get() asks each provider in field order. get() then hands the four results to
 * newInstance, which calls the ProfileViewModel constructor.
 */
package com.draretec.colleges.ui.viewmodels;

import com.draretec.colleges.data.local.PreferencesManager;
import com.draretec.colleges.data.repository.ProfileRepository;
import com.draretec.colleges.data.repository.StudentRepository;
import com.draretec.colleges.utils.NetworkUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  /**
   * Providers are held rather than values, so each get() fetches its dependencies again as their
   * bindings allow.
   */
  private final Provider<ProfileRepository> repositoryProvider;

  private final Provider<StudentRepository> studentRepositoryProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  public ProfileViewModel_Factory(Provider<ProfileRepository> repositoryProvider,
      Provider<StudentRepository> studentRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<NetworkUtils> networkUtilsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.studentRepositoryProvider = studentRepositoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.networkUtilsProvider = networkUtilsProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Java evaluates these arguments left to right. If one provider throws, the later ones are
    // never asked and no view model is built.
    return newInstance(repositoryProvider.get(), studentRepositoryProvider.get(), preferencesManagerProvider.get(), networkUtilsProvider.get());
  }

  /**
   * Static entry point equivalent to the public constructor, returning a factory that resolves
   * nothing yet.
   */
  public static ProfileViewModel_Factory create(Provider<ProfileRepository> repositoryProvider,
      Provider<StudentRepository> studentRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<NetworkUtils> networkUtilsProvider) {
    return new ProfileViewModel_Factory(repositoryProvider, studentRepositoryProvider, preferencesManagerProvider, networkUtilsProvider);
  }

  /**
   * Builds the view model directly from ready values without any providers, and its parameter
   * order must match the ProfileViewModel constructor.
   */
  public static ProfileViewModel newInstance(ProfileRepository repository,
      StudentRepository studentRepository, PreferencesManager preferencesManager,
      NetworkUtils networkUtils) {
    return new ProfileViewModel(repository, studentRepository, preferencesManager, networkUtils);
  }
}
