/*
 * Creates LeavesViewModel objects for dependency injection from providers of a LeavesRepository, a
 * ProfileRepository and a StudentRepository. get resolves the three providers in declaration order
 * and passes the values by position to newInstance, which calls the LeavesViewModel constructor.
 * The constructor and create only keep the providers.
 */
package com.draretec.colleges.ui.viewmodels;

import com.draretec.colleges.data.repository.LeavesRepository;
import com.draretec.colleges.data.repository.ProfileRepository;
import com.draretec.colleges.data.repository.StudentRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LeavesViewModel_Factory implements Factory<LeavesViewModel> {
  /**
   * The providers stay unresolved until get, which is the only method that reads these fields.
   */
  private final Provider<LeavesRepository> repositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<StudentRepository> studentRepositoryProvider;

  public LeavesViewModel_Factory(Provider<LeavesRepository> repositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<StudentRepository> studentRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.studentRepositoryProvider = studentRepositoryProvider;
  }

  @Override
  public LeavesViewModel get() {
    // Every call resolves all three providers afresh and constructs a new view model. The argument
    // order must follow newInstance's parameters.
    return newInstance(repositoryProvider.get(), profileRepositoryProvider.get(), studentRepositoryProvider.get());
  }

  public static LeavesViewModel_Factory create(Provider<LeavesRepository> repositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<StudentRepository> studentRepositoryProvider) {
    return new LeavesViewModel_Factory(repositoryProvider, profileRepositoryProvider, studentRepositoryProvider);
  }

  /**
   * Lets callers that already hold the three repositories construct the view model directly.
   */
  public static LeavesViewModel newInstance(LeavesRepository repository,
      ProfileRepository profileRepository, StudentRepository studentRepository) {
    return new LeavesViewModel(repository, profileRepository, studentRepository);
  }
}
