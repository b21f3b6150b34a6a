/*
 * Builds the app's dependency graph from an AppContextHolder and hands out one
 * PreferenceSyncObserver and one ContextSyncService per component. DoubleCheck wraps both
 * providers, so the first get() creates the object and later calls return that same instance. A
 * component can only be made through Builder, which requires a module before build().
 */
package ch.pete.wakeupwell.library.di;

import android.content.Context;

import ch.pete.wakeupwell.library.sync.ContextSyncService;
import ch.pete.wakeupwell.library.sync.ContextSyncServiceFactory;
import ch.pete.wakeupwell.library.sync.PreferenceSyncObserver;
import ch.pete.wakeupwell.library.sync.SyncManagerFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  private Provider<Context> contextProvider;

  private Provider<ContextSyncService> contextSyncServiceProvider;

  private Provider<PreferenceSyncObserver> preferenceSyncObserverProvider;

  private DaggerAppComponent(AppContextHolder appContextHolderParam) {

    initialize(appContextHolderParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * contextProvider is created before contextSyncServiceProvider because
   * ContextSyncServiceFactory.create takes it. preferenceSyncObserverProvider depends on neither,
   * so its position does not matter.
   */
  private void initialize(final AppContextHolder appContextHolderParam) {
    // DoubleCheck caches the first instance, making the observer a singleton within this
    // component.
    this.preferenceSyncObserverProvider = DoubleCheck.provider(SyncManagerFactory.getInstance());
    this.contextProvider = ContextFactory.create(appContextHolderParam);
    this.contextSyncServiceProvider = DoubleCheck.provider(ContextSyncServiceFactory.create(contextProvider));
  }

  @Override
  public PreferenceSyncObserver getPreferenceSyncObserver() {
    return preferenceSyncObserverProvider.get();
  }

  @Override
  public ContextSyncService getSyncStore() {
    return contextSyncServiceProvider.get();
  }

  public static final class Builder {
    private AppContextHolder module;

    private Builder() {
    }

    public AppComponent build() {
      // Throws IllegalStateException when setModule was never called.
      Preconditions.checkBuilderRequirement(module, AppContextHolder.class);
      return new DaggerAppComponent(module);
    }

    public Builder setModule(AppContextHolder module) {
      // A null module is rejected here with NullPointerException rather than later at build().
      Preconditions.checkNotNull(module);
      this.module = module;
      return this;
    }
  }
}
