package ch.pete.wakeupwell.di;

import android.content.Context;

import ch.pete.wakeupwell.db.MobileDatabase;

public final class DatabaseFactory implements e.a.b<MobileDatabase> {
  public static MobileDatabase provideDatabase(AppModule instance, Context context) {
    MobileDatabase database = instance.provideDatabase(context);
    // Fails at once when the module returns no database. The context comes from ContextFactory.
    e.a.d_2.c(database, "Cannot return null from a non-@Nullable @Provides method");
    return database;
  }
}
