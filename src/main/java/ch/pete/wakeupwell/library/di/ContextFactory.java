package ch.pete.wakeupwell.library.di;

import android.content.Context;

public final class ContextFactory implements e.a.b<Context> {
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

  /**
   * The context is fetched from the holder on every call. Nothing is cached here.
   */
  public static Context provideContext(AppContextHolder instance) {
    Context context = instance.getContext();
    e.a.d_2.c(context, "Cannot return null from a non-@Nullable @Provides method");
    return context;
  }
}
