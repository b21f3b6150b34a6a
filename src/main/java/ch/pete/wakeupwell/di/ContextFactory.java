/*
 * Supplies the Context held by AppModule, failing with a NullPointerException and a message if the
 * module returns null.
 */
package ch.pete.wakeupwell.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
  private final AppModule module;

  public ContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static Context provideContext(AppModule instance) {
    Context context = instance.getContext();
    // Preconditions.checkNotNull throws here instead of letting a null Context reach the database
    // factory.
    Preconditions.checkNotNull(context, "Cannot return null from a non-@Nullable @Provides method");
    return context;
  }
}
