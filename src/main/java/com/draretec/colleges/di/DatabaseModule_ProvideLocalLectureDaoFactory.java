/*
 * Produces the LocalLectureDao by resolving the CollegesDatabase from its provider and passing it
 * to DatabaseModule.INSTANCE. Each get() repeats both steps, and nothing is cached in this class.
 */
package com.draretec.colleges.di;

import com.draretec.colleges.data.local.database.CollegesDatabase;
import com.draretec.colleges.data.local.database.LocalLectureDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideLocalLectureDaoFactory implements Factory<LocalLectureDao> {
  private final Provider<CollegesDatabase> databaseProvider;

  public DatabaseModule_ProvideLocalLectureDaoFactory(
      Provider<CollegesDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public LocalLectureDao get() {
    return provideLocalLectureDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideLocalLectureDaoFactory create(
      Provider<CollegesDatabase> databaseProvider) {
    return new DatabaseModule_ProvideLocalLectureDaoFactory(databaseProvider);
  }

  public static LocalLectureDao provideLocalLectureDao(CollegesDatabase database) {
    // checkNotNullFromProvides turns a null result from the module into an immediate exception. It
    // is never handed on as a null dependency.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideLocalLectureDao(database));
  }
}
