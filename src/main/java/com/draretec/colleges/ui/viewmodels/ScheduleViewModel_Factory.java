/*
 * Builds schedule view models from ten providers: two repositories, network utilities, three local
 * DAOs, attendance upload and database managers, a load-status manager and an Android Context. The
 * constructor and create() only keep the providers. get() resolves all ten in field order and
 * forwards them to newInstance, which calls the ScheduleViewModel constructor. Every get() returns
 * a new view model, while whether each dependency is shared depends on its own binding.
 */
package com.draretec.colleges.ui.viewmodels;

import android.content.Context;

import com.draretec.colleges.data.local.database.LocalBuildingDao;
import com.draretec.colleges.data.local.database.LocalLectureDao;
import com.draretec.colleges.data.local.database.LocalRoomDao;
import com.draretec.colleges.data.manager.AttendanceDatabaseManager;
import com.draretec.colleges.data.manager.AttendanceUploadManager;
import com.draretec.colleges.data.manager.DataLoadStatusManager;
import com.draretec.colleges.data.repository.AttendanceRepository;
import com.draretec.colleges.data.repository.ScheduleRepository;
import com.draretec.colleges.utils.NetworkUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements Dagger's Factory so the graph can ask for a ScheduleViewModel through get() like any
 * other provider.
 */
public final class ScheduleViewModel_Factory implements Factory<ScheduleViewModel> {
  private final Provider<ScheduleRepository> scheduleRepositoryProvider;

  private final Provider<AttendanceRepository> attendanceRepositoryProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  /**
   * The lecture, building and room DAOs have separate providers, so each is resolved independently
   * on every get() call.
   */
  private final Provider<LocalLectureDao> localLectureDaoProvider;

  private final Provider<LocalBuildingDao> localBuildingDaoProvider;

  private final Provider<LocalRoomDao> localRoomDaoProvider;

  /**
   * Named uploadManagerProvider here, but its value is passed as the uploadManager argument in
   * seventh position.
   */
  private final Provider<AttendanceUploadManager> uploadManagerProvider;

  private final Provider<AttendanceDatabaseManager> attendanceDatabaseManagerProvider;

  private final Provider<DataLoadStatusManager> dataLoadStatusManagerProvider;

  /**
   * The Context comes through a provider like the other inputs. Which context arrives depends on
   * the binding, and the view model receives it as its last argument.
   */
  private final Provider<Context> contextProvider;

  public ScheduleViewModel_Factory(Provider<ScheduleRepository> scheduleRepositoryProvider,
      Provider<AttendanceRepository> attendanceRepositoryProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<LocalLectureDao> localLectureDaoProvider,
      Provider<LocalBuildingDao> localBuildingDaoProvider,
      Provider<LocalRoomDao> localRoomDaoProvider,
      Provider<AttendanceUploadManager> uploadManagerProvider,
      Provider<AttendanceDatabaseManager> attendanceDatabaseManagerProvider,
      Provider<DataLoadStatusManager> dataLoadStatusManagerProvider,
      Provider<Context> contextProvider) {
    this.scheduleRepositoryProvider = scheduleRepositoryProvider;
    this.attendanceRepositoryProvider = attendanceRepositoryProvider;
    this.networkUtilsProvider = networkUtilsProvider;
    this.localLectureDaoProvider = localLectureDaoProvider;
    this.localBuildingDaoProvider = localBuildingDaoProvider;
    this.localRoomDaoProvider = localRoomDaoProvider;
    this.uploadManagerProvider = uploadManagerProvider;
    this.attendanceDatabaseManagerProvider = attendanceDatabaseManagerProvider;
    this.dataLoadStatusManagerProvider = dataLoadStatusManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ScheduleViewModel get() {
    // Arguments follow constructor order and are evaluated left to right, from the schedule
    // repository first to the context tenth. If the fifth provider throws, for example, the first
    // four were already fetched, the remaining five are not, and no view model results.
    return newInstance(scheduleRepositoryProvider.get(), attendanceRepositoryProvider.get(), networkUtilsProvider.get(), localLectureDaoProvider.get(), localBuildingDaoProvider.get(), localRoomDaoProvider.get(), uploadManagerProvider.get(), attendanceDatabaseManagerProvider.get(), dataLoadStatusManagerProvider.get(), contextProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor. The graph can keep the returned factory and
   * call get() repeatedly.
   */
  public static ScheduleViewModel_Factory create(
      Provider<ScheduleRepository> scheduleRepositoryProvider,
      Provider<AttendanceRepository> attendanceRepositoryProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<LocalLectureDao> localLectureDaoProvider,
      Provider<LocalBuildingDao> localBuildingDaoProvider,
      Provider<LocalRoomDao> localRoomDaoProvider,
      Provider<AttendanceUploadManager> uploadManagerProvider,
      Provider<AttendanceDatabaseManager> attendanceDatabaseManagerProvider,
      Provider<DataLoadStatusManager> dataLoadStatusManagerProvider,
      Provider<Context> contextProvider) {
    return new ScheduleViewModel_Factory(scheduleRepositoryProvider, attendanceRepositoryProvider, networkUtilsProvider, localLectureDaoProvider, localBuildingDaoProvider, localRoomDaoProvider, uploadManagerProvider, attendanceDatabaseManagerProvider, dataLoadStatusManagerProvider, contextProvider);
  }

  /**
   * Every parameter has a distinct type, so a reordering mistake between this signature and the
   * call in get() fails to compile instead of swapping dependencies.
   */
  public static ScheduleViewModel newInstance(ScheduleRepository scheduleRepository,
      AttendanceRepository attendanceRepository, NetworkUtils networkUtils,
      LocalLectureDao localLectureDao, LocalBuildingDao localBuildingDao,
      LocalRoomDao localRoomDao, AttendanceUploadManager uploadManager,
      AttendanceDatabaseManager attendanceDatabaseManager,
      DataLoadStatusManager dataLoadStatusManager, Context context) {
    return new ScheduleViewModel(scheduleRepository, attendanceRepository, networkUtils, localLectureDao, localBuildingDao, localRoomDao, uploadManager, attendanceDatabaseManager, dataLoadStatusManager, context);
  }
}
