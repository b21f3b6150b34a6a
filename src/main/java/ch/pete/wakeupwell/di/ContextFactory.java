package ch.pete.wakeupwell.di;

import android.content.Context;

public final class ContextFactory implements e.a.b<Context> {
  public static Context provideContext(AppModule instance) {
    Context context = instance.getContext();
    // Fails at once if the module yields a null context, instead of passing it on.
    e.a.d_2.c(context, "Cannot return null from a non-@Nullable @Provides method");
    return context;
  }
}
