/*
 * Creates ExamsViewModel objects for dependency injection from providers of an ExamRepository, a
 * ProfileRepository, a SecureTimeManager and a Context. The providers are stored unresolved. get
 * then resolves each one in that order and passes the values by position to newInstance, which
 * calls the ExamsViewModel constructor.
 */
package com.draretec.colleges.ui.viewmodels;

import android.content.Context;

import com.draretec.colleges.data.manager.SecureTimeManager;
import com.draretec.colleges.data.repository.ExamRepository;
import com.draretec.colleges.data.repository.ProfileRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExamsViewModel_Factory implements Factory<ExamsViewModel> {
  /**
   * The provider fields are final and set once in the constructor, and they are read only by get.
   */
  private final Provider<ExamRepository> repositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<SecureTimeManager> secureTimeManagerProvider;

  private final Provider<Context> contextProvider;

  public ExamsViewModel_Factory(Provider<ExamRepository> repositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<SecureTimeManager> secureTimeManagerProvider, Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.secureTimeManagerProvider = secureTimeManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ExamsViewModel get() {
    // A fresh set of dependencies is requested and a new ExamsViewModel is constructed on every
    // call. The argument order must follow newInstance's parameter list.
    return newInstance(repositoryProvider.get(), profileRepositoryProvider.get(), secureTimeManagerProvider.get(), contextProvider.get());
  }

  public static ExamsViewModel_Factory create(Provider<ExamRepository> repositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<SecureTimeManager> secureTimeManagerProvider, Provider<Context> contextProvider) {
    return new ExamsViewModel_Factory(repositoryProvider, profileRepositoryProvider, secureTimeManagerProvider, contextProvider);
  }

  /**
   * Constructs the view model straight from concrete dependencies, with no providers involved.
   */
  public static ExamsViewModel newInstance(ExamRepository repository,
      ProfileRepository profileRepository, SecureTimeManager secureTimeManager, Context context) {
    return new ExamsViewModel(repository, profileRepository, secureTimeManager, context);
  }
}
