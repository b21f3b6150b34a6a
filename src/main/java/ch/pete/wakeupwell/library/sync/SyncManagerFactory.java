/*
 * Dagger factory with no dependencies that returns a new PreferenceSyncObserver on every get() or
 * create() call, while the factory itself is one shared instance held lazily.
 */
package ch.pete.wakeupwell.library.sync;

import dagger.internal.Factory;

public final class SyncManagerFactory implements Factory<PreferenceSyncObserver> {
  private static final class InstanceHolder {
    private static final SyncManagerFactory INSTANCE = new SyncManagerFactory();
  }

  public static SyncManagerFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static PreferenceSyncObserver create() {
    return new PreferenceSyncObserver();
  }

  @Override
  public PreferenceSyncObserver get() {
    return create();
  }
}
