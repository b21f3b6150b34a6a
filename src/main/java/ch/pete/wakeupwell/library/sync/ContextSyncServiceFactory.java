/*
 * Dagger factory that builds a new ContextSyncService on each get() call, taking the Context from
 * the injected provider at that moment; the static create and newInstance let generated code build
 * the factory or the service directly.
 */
package ch.pete.wakeupwell.library.sync;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContextSyncServiceFactory implements Factory<ContextSyncService> {
  private final Provider<Context> contextProvider;

  public ContextSyncServiceFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static ContextSyncServiceFactory create(Provider<Context> contextProvider) {
    return new ContextSyncServiceFactory(contextProvider);
  }

  public static ContextSyncService newInstance(Context context) {
    return new ContextSyncService(context);
  }

  @Override
  public ContextSyncService get() {
    return newInstance(this.contextProvider.get());
  }
}
