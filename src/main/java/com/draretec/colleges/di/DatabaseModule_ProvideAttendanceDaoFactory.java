/*
 * Resolves the CollegesDatabase from its provider on each get() and asks DatabaseModule.INSTANCE
 * for the AttendanceDao it derives from that database. Whether the DAO is new or shared on each
 * call is decided by the module method, not by this factory.
 */
package com.draretec.colleges.di;

import com.draretec.colleges.data.local.database.AttendanceDao;
import com.draretec.colleges.data.local.database.CollegesDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideAttendanceDaoFactory implements Factory<AttendanceDao> {
  private final Provider<CollegesDatabase> databaseProvider;

  public DatabaseModule_ProvideAttendanceDaoFactory(
      Provider<CollegesDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public AttendanceDao get() {
    return provideAttendanceDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideAttendanceDaoFactory create(
      Provider<CollegesDatabase> databaseProvider) {
    return new DatabaseModule_ProvideAttendanceDaoFactory(databaseProvider);
  }

  public static AttendanceDao provideAttendanceDao(CollegesDatabase database) {
    // checkNotNullFromProvides throws if the module method returns null, so a missing DAO fails
    // here rather than later at the point of use.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideAttendanceDao(database));
  }
}
