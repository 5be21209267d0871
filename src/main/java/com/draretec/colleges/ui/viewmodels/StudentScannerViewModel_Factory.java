/*
 * Builds student scanner view models from five providers: attendance and schedule repositories, a
 * preferences manager, an Android Context and a secure time manager. Only the providers are stored
 * at construction. get() resolves all five in order, and newInstance passes them to the
 * StudentScannerViewModel constructor, giving a new view model per call.
 */
package com.draretec.colleges.ui.viewmodels;

import android.content.Context;

import com.draretec.colleges.data.local.PreferencesManager;
import com.draretec.colleges.data.manager.SecureTimeManager;
import com.draretec.colleges.data.repository.AttendanceRepository;
import com.draretec.colleges.data.repository.ScheduleRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StudentScannerViewModel_Factory implements Factory<StudentScannerViewModel> {
  private final Provider<AttendanceRepository> attendanceRepositoryProvider;

  private final Provider<ScheduleRepository> scheduleRepositoryProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  /**
   * The Context comes fourth, between the preferences manager and the time manager, both in the
   * fields and in the constructor call.
   */
  private final Provider<Context> contextProvider;

  private final Provider<SecureTimeManager> secureTimeManagerProvider;

  public StudentScannerViewModel_Factory(
      Provider<AttendanceRepository> attendanceRepositoryProvider,
      Provider<ScheduleRepository> scheduleRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider, Provider<Context> contextProvider,
      Provider<SecureTimeManager> secureTimeManagerProvider) {
    this.attendanceRepositoryProvider = attendanceRepositoryProvider;
    this.scheduleRepositoryProvider = scheduleRepositoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.contextProvider = contextProvider;
    this.secureTimeManagerProvider = secureTimeManagerProvider;
  }

  @Override
  public StudentScannerViewModel get() {
    // Arguments are fetched left to right. If the context provider throws, the three earlier
    // dependencies have been obtained, but the time manager is never requested.
    return newInstance(attendanceRepositoryProvider.get(), scheduleRepositoryProvider.get(), preferencesManagerProvider.get(), contextProvider.get(), secureTimeManagerProvider.get());
  }

  /**
   * Static equivalent of the constructor.
   */
  public static StudentScannerViewModel_Factory create(
      Provider<AttendanceRepository> attendanceRepositoryProvider,
      Provider<ScheduleRepository> scheduleRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider, Provider<Context> contextProvider,
      Provider<SecureTimeManager> secureTimeManagerProvider) {
    return new StudentScannerViewModel_Factory(attendanceRepositoryProvider, scheduleRepositoryProvider, preferencesManagerProvider, contextProvider, secureTimeManagerProvider);
  }

  /**
   * Order here must mirror the constructor. Because all five types differ, a mismatch with the
   * call in get() is a compile error.
   */
  public static StudentScannerViewModel newInstance(AttendanceRepository attendanceRepository,
      ScheduleRepository scheduleRepository, PreferencesManager preferencesManager, Context context,
      SecureTimeManager secureTimeManager) {
    return new StudentScannerViewModel(attendanceRepository, scheduleRepository, preferencesManager, context, secureTimeManager);
  }
}
