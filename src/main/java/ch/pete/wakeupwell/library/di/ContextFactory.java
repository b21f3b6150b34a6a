/*
 * Supplies the application Context for dependency injection by asking AppContextHolder on each
 * get(), throwing NullPointerException if the holder returns null.
 */
package ch.pete.wakeupwell.library.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
  private final AppContextHolder module;

  public ContextFactory(AppContextHolder module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static ContextFactory create(AppContextHolder module) {
    return new ContextFactory(module);
  }

  public static Context provideContext(AppContextHolder instance) {
    Context context = instance.getAppContext();
    Preconditions.checkNotNull(context, "Cannot return null from a non-@Nullable @Provides method");
    return context;
  }
}
