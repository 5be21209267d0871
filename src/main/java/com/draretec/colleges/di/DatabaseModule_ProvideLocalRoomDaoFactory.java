/*
 * Obtains the LocalRoomDao by resolving the CollegesDatabase provider and delegating to
 * DatabaseModule.INSTANCE. The factory only holds the provider, so every get() goes through the
 * database provider and the module again.
 */
package com.draretec.colleges.di;

import com.draretec.colleges.data.local.database.CollegesDatabase;
import com.draretec.colleges.data.local.database.LocalRoomDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideLocalRoomDaoFactory implements Factory<LocalRoomDao> {
  private final Provider<CollegesDatabase> databaseProvider;

  public DatabaseModule_ProvideLocalRoomDaoFactory(Provider<CollegesDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public LocalRoomDao get() {
    return provideLocalRoomDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideLocalRoomDaoFactory create(
      Provider<CollegesDatabase> databaseProvider) {
    return new DatabaseModule_ProvideLocalRoomDaoFactory(databaseProvider);
  }

  public static LocalRoomDao provideLocalRoomDao(CollegesDatabase database) {
    // A null return from the module method throws here via checkNotNullFromProvides rather than
    // propagating.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideLocalRoomDao(database));
  }
}
