/*
 * Builds session view models from five providers: sessions and export repositories, network
 * utilities, a preferences manager and an attendance upload manager. The constructor and create()
 * store the providers only. Each get() resolves them and passes the values to newInstance, which
 * invokes the SessionsViewModel constructor, so every call produces a new view model.
 */
package com.draretec.colleges.ui.viewmodels;

import com.draretec.colleges.data.local.PreferencesManager;
import com.draretec.colleges.data.manager.AttendanceUploadManager;
import com.draretec.colleges.data.repository.ExportSessionsRepository;
import com.draretec.colleges.data.repository.SessionsRepository;
import com.draretec.colleges.utils.NetworkUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionsViewModel_Factory implements Factory<SessionsViewModel> {
  /**
   * Each provider field is final and set once by the constructor, so a factory always resolves
   * from the same five sources.
   */
  private final Provider<SessionsRepository> sessionsRepositoryProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  /**
   * Third constructor argument, placed after network utilities rather than beside the sessions
   * repository.
   */
  private final Provider<ExportSessionsRepository> exportSessionsRepositoryProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<AttendanceUploadManager> attendanceUploadManagerProvider;

  public SessionsViewModel_Factory(Provider<SessionsRepository> sessionsRepositoryProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<ExportSessionsRepository> exportSessionsRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<AttendanceUploadManager> attendanceUploadManagerProvider) {
    this.sessionsRepositoryProvider = sessionsRepositoryProvider;
    this.networkUtilsProvider = networkUtilsProvider;
    this.exportSessionsRepositoryProvider = exportSessionsRepositoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.attendanceUploadManagerProvider = attendanceUploadManagerProvider;
  }

  @Override
  public SessionsViewModel get() {
    // Providers are asked left to right. A failure at position three, the export repository, stops
    // the preferences and upload managers from being fetched.
    return newInstance(sessionsRepositoryProvider.get(), networkUtilsProvider.get(), exportSessionsRepositoryProvider.get(), preferencesManagerProvider.get(), attendanceUploadManagerProvider.get());
  }

  /**
   * Equivalent to the public constructor, offered as a static entry point.
   */
  public static SessionsViewModel_Factory create(
      Provider<SessionsRepository> sessionsRepositoryProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<ExportSessionsRepository> exportSessionsRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<AttendanceUploadManager> attendanceUploadManagerProvider) {
    return new SessionsViewModel_Factory(sessionsRepositoryProvider, networkUtilsProvider, exportSessionsRepositoryProvider, preferencesManagerProvider, attendanceUploadManagerProvider);
  }

  /**
   * Builds the view model directly from ready values, such as test doubles, with parameters in
   * constructor order.
   */
  public static SessionsViewModel newInstance(SessionsRepository sessionsRepository,
      NetworkUtils networkUtils, ExportSessionsRepository exportSessionsRepository,
      PreferencesManager preferencesManager, AttendanceUploadManager attendanceUploadManager) {
    return new SessionsViewModel(sessionsRepository, networkUtils, exportSessionsRepository, preferencesManager, attendanceUploadManager);
  }
}
