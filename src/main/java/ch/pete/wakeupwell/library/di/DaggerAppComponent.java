package ch.pete.wakeupwell.library.di;

import android.content.Context;

import ch.pete.wakeupwell.library.sync.ContextSyncService;
import ch.pete.wakeupwell.library.sync.ContextSyncServiceFactory;
import ch.pete.wakeupwell.library.sync.PreferenceSyncObserver;
import ch.pete.wakeupwell.library.sync.SyncManagerFactory;

public final class DaggerAppComponent implements AppComponent {
  private g.a.a<Context> contextProvider;

  private g.a.a<ContextSyncService> syncSchedulerProvider;

  private g.a.a<PreferenceSyncObserver> syncManagerProvider;

  private DaggerAppComponent(AppContextHolder appContextHolderParam) {

    initialize(appContextHolderParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * contextProvider is created before syncSchedulerProvider because
   * ContextSyncServiceFactory.create takes it. syncManagerProvider depends on neither, so its
   * position does not matter.
   */
  private void initialize(final AppContextHolder appContextHolderParam) {
    this.syncManagerProvider = e.a.a.a(SyncManagerFactory.create());
    this.contextProvider = ContextFactory.create(appContextHolderParam);
    this.syncSchedulerProvider = e.a.a.a(ContextSyncServiceFactory.create(contextProvider));
  }

  /**
   * Despite the names, getSyncService returns the PreferenceSyncObserver and getSyncStore returns
   * the ContextSyncService.
   */
  @Override
  public PreferenceSyncObserver getSyncService() {
    return syncManagerProvider.get();
  }

  @Override
  public ContextSyncService getSyncStore() {
    return syncSchedulerProvider.get();
  }

  public static final class Builder {
    private AppContextHolder module;

    private Builder() {
    }

    /**
     * The module given to setModule is passed straight to the component. If setModule was never
     * called, module is still null when it reaches the check below.
     */
    public AppComponent build() {
      e.a.d_2.a(module, AppContextHolder.class);
      return new DaggerAppComponent(module);
    }

    public Builder setModule(AppContextHolder module) {
      e.a.d_2.b(module);
      this.module = module;
      return this;
    }
  }
}
