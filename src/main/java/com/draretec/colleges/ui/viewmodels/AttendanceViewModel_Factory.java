/*
 * Creates AttendanceViewModel instances from nine dependencies taken from providers at get() time:
 * three repositories, network utilities, an upload manager, an Excel export manager, preferences,
 * a secure-time manager and a context. The constructor and create() only store the providers, so
 * building the factory resolves nothing and a broken dependency surfaces only when a view model is
 * requested. Every get() builds a new view model, and the factory keeps none of its own.
 */
package com.draretec.colleges.ui.viewmodels;

import android.content.Context;

import com.draretec.colleges.data.local.PreferencesManager;
import com.draretec.colleges.data.manager.AttendanceUploadManager;
import com.draretec.colleges.data.manager.SecureTimeManager;
import com.draretec.colleges.data.repository.AttendanceRepository;
import com.draretec.colleges.data.repository.AuthRepository;
import com.draretec.colleges.data.repository.ScheduleRepository;
import com.draretec.colleges.utils.ExcelExportManager;
import com.draretec.colleges.utils.NetworkUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AttendanceViewModel_Factory implements Factory<AttendanceViewModel> {
  /**
   * Each provider field is final and set once in the constructor. The field order matches the
   * order in which get() reads the providers and newInstance takes its arguments.
   */
  private final Provider<AttendanceRepository> attendanceRepositoryProvider;

  private final Provider<ScheduleRepository> scheduleRepositoryProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  private final Provider<AttendanceUploadManager> uploadManagerProvider;

  private final Provider<ExcelExportManager> excelExportManagerProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<SecureTimeManager> secureTimeManagerProvider;

  private final Provider<Context> contextProvider;

  /**
   * All nine parameters are providers of different types, and generic Provider types do not
   * convert into one another. A swapped argument therefore fails to compile rather than wiring the
   * wrong dependency.
   */
  public AttendanceViewModel_Factory(Provider<AttendanceRepository> attendanceRepositoryProvider,
      Provider<ScheduleRepository> scheduleRepositoryProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<AttendanceUploadManager> uploadManagerProvider,
      Provider<ExcelExportManager> excelExportManagerProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<SecureTimeManager> secureTimeManagerProvider, Provider<Context> contextProvider) {
    this.attendanceRepositoryProvider = attendanceRepositoryProvider;
    this.scheduleRepositoryProvider = scheduleRepositoryProvider;
    this.networkUtilsProvider = networkUtilsProvider;
    this.uploadManagerProvider = uploadManagerProvider;
    this.excelExportManagerProvider = excelExportManagerProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.secureTimeManagerProvider = secureTimeManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AttendanceViewModel get() {
    // The providers are resolved left to right in one expression. If one throws, the later
    // providers are not called and no view model is created.
    return newInstance(attendanceRepositoryProvider.get(), scheduleRepositoryProvider.get(), networkUtilsProvider.get(), uploadManagerProvider.get(), excelExportManagerProvider.get(), authRepositoryProvider.get(), preferencesManagerProvider.get(), secureTimeManagerProvider.get(), contextProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor. It lets callers obtain a factory without
   * naming the constructor.
   */
  public static AttendanceViewModel_Factory create(
      Provider<AttendanceRepository> attendanceRepositoryProvider,
      Provider<ScheduleRepository> scheduleRepositoryProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<AttendanceUploadManager> uploadManagerProvider,
      Provider<ExcelExportManager> excelExportManagerProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<SecureTimeManager> secureTimeManagerProvider, Provider<Context> contextProvider) {
    return new AttendanceViewModel_Factory(attendanceRepositoryProvider, scheduleRepositoryProvider, networkUtilsProvider, uploadManagerProvider, excelExportManagerProvider, authRepositoryProvider, preferencesManagerProvider, secureTimeManagerProvider, contextProvider);
  }

  /**
   * Static path that skips the providers, for callers that already hold all nine dependencies.
   * Unlike the constructor, its parameters are plain types, so argument order here is checked only
   * by type compatibility.
   */
  public static AttendanceViewModel newInstance(AttendanceRepository attendanceRepository,
      ScheduleRepository scheduleRepository, NetworkUtils networkUtils,
      AttendanceUploadManager uploadManager, ExcelExportManager excelExportManager,
      AuthRepository authRepository, PreferencesManager preferencesManager,
      SecureTimeManager secureTimeManager, Context context) {
    return new AttendanceViewModel(attendanceRepository, scheduleRepository, networkUtils, uploadManager, excelExportManager, authRepository, preferencesManager, secureTimeManager, context);
  }
}
