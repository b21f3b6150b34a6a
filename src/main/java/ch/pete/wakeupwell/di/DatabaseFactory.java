/*
 * Produces the MobileDatabase by handing a Context to AppModule.provideDatabase and refusing a
 * null result.
 */
package ch.pete.wakeupwell.di;

import android.content.Context;

import ch.pete.wakeupwell.db.MobileDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseFactory implements Factory<MobileDatabase> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public DatabaseFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public MobileDatabase get() {
    // The Context is fetched from the provider on every get, so each call gets a fresh lookup.
    return provideDatabase(module, contextProvider.get());
  }

  public static MobileDatabase provideDatabase(AppModule instance, Context context) {
    MobileDatabase database = instance.provideDatabase(context);
    // Preconditions.checkNotNull throws here instead of returning a null database.
    Preconditions.checkNotNull(database, "Cannot return null from a non-@Nullable @Provides method");
    return database;
  }
}
