/*
 * Fills CollegesApplication's four manager fields from the providers it was built with. The
 * constructor and create only store the providers, and nothing is fetched until injectMembers
 * runs. That method calls each provider's get and passes the result to a static injectX method
 * that assigns one field, and those static methods can also be called alone to set a single field.
 */
package com.draretec.colleges;

import com.draretec.colleges.data.manager.AttendanceDatabaseManager;
import com.draretec.colleges.data.manager.AttendanceUploadManager;
import com.draretec.colleges.data.manager.FiltersPreloadManager;
import com.draretec.colleges.data.manager.SchedulePreloadManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class CollegesApplication_MembersInjector implements MembersInjector<CollegesApplication> {
  // Providers, not instances: each get happens at injection time, so a provider's own scoping
  // decides whether repeated injections share one object.
  private final Provider<FiltersPreloadManager> filtersPreloadManagerProvider;

  private final Provider<SchedulePreloadManager> schedulePreloadManagerProvider;

  private final Provider<AttendanceUploadManager> attendanceUploadManagerProvider;

  private final Provider<AttendanceDatabaseManager> attendanceDatabaseManagerProvider;

  public CollegesApplication_MembersInjector(
      Provider<FiltersPreloadManager> filtersPreloadManagerProvider,
      Provider<SchedulePreloadManager> schedulePreloadManagerProvider,
      Provider<AttendanceUploadManager> attendanceUploadManagerProvider,
      Provider<AttendanceDatabaseManager> attendanceDatabaseManagerProvider) {
    this.filtersPreloadManagerProvider = filtersPreloadManagerProvider;
    this.schedulePreloadManagerProvider = schedulePreloadManagerProvider;
    this.attendanceUploadManagerProvider = attendanceUploadManagerProvider;
    this.attendanceDatabaseManagerProvider = attendanceDatabaseManagerProvider;
  }

  public static MembersInjector<CollegesApplication> create(
      Provider<FiltersPreloadManager> filtersPreloadManagerProvider,
      Provider<SchedulePreloadManager> schedulePreloadManagerProvider,
      Provider<AttendanceUploadManager> attendanceUploadManagerProvider,
      Provider<AttendanceDatabaseManager> attendanceDatabaseManagerProvider) {
    return new CollegesApplication_MembersInjector(filtersPreloadManagerProvider, schedulePreloadManagerProvider, attendanceUploadManagerProvider, attendanceDatabaseManagerProvider);
  }

  // Fetches and assigns in the fixed order filters, schedule, upload, database; if a get throws,
  // fields already set stay set and later ones keep their prior values.
  @Override
  public void injectMembers(CollegesApplication instance) {
    injectFiltersPreloadManager(instance, filtersPreloadManagerProvider.get());
    injectSchedulePreloadManager(instance, schedulePreloadManagerProvider.get());
    injectAttendanceUploadManager(instance, attendanceUploadManagerProvider.get());
    injectAttendanceDatabaseManager(instance, attendanceDatabaseManagerProvider.get());
  }

  // Writes the field directly, which compiles only because CollegesApplication does not declare it
  // private; no null check is made.
  public static void injectFiltersPreloadManager(CollegesApplication instance,
      FiltersPreloadManager filtersPreloadManager) {
    instance.filtersPreloadManager = filtersPreloadManager;
  }

  public static void injectSchedulePreloadManager(CollegesApplication instance,
      SchedulePreloadManager schedulePreloadManager) {
    instance.schedulePreloadManager = schedulePreloadManager;
  }

  public static void injectAttendanceUploadManager(CollegesApplication instance,
      AttendanceUploadManager attendanceUploadManager) {
    instance.attendanceUploadManager = attendanceUploadManager;
  }

  public static void injectAttendanceDatabaseManager(CollegesApplication instance,
      AttendanceDatabaseManager attendanceDatabaseManager) {
    instance.attendanceDatabaseManager = attendanceDatabaseManager;
  }
}
