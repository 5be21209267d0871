/*
 * Produces the LocalBuildingDao by taking the current CollegesDatabase from its provider and
 * delegating to DatabaseModule.INSTANCE. The factory stores only the database provider, and it
 * resolves that provider again on every get().
 */
package com.draretec.colleges.di;

import com.draretec.colleges.data.local.database.CollegesDatabase;
import com.draretec.colleges.data.local.database.LocalBuildingDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideLocalBuildingDaoFactory implements Factory<LocalBuildingDao> {
  private final Provider<CollegesDatabase> databaseProvider;

  public DatabaseModule_ProvideLocalBuildingDaoFactory(
      Provider<CollegesDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public LocalBuildingDao get() {
    return provideLocalBuildingDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideLocalBuildingDaoFactory create(
      Provider<CollegesDatabase> databaseProvider) {
    return new DatabaseModule_ProvideLocalBuildingDaoFactory(databaseProvider);
  }

  public static LocalBuildingDao provideLocalBuildingDao(CollegesDatabase database) {
    // A null returned by the module method is rejected here by checkNotNullFromProvides. Consumers
    // of the factory never receive a null DAO.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideLocalBuildingDao(database));
  }
}
