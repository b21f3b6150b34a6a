/*
 * Exposes the shared ContextSyncService and PreferenceSyncObserver instances as properties of one
 * component.
 */
package ch.pete.wakeupwell.library.di

import ch.pete.wakeupwell.library.sync.ContextSyncService
import ch.pete.wakeupwell.library.sync.PreferenceSyncObserver

interface AppComponent {

    val syncStore: ContextSyncService

    val preferenceSyncObserver: PreferenceSyncObserver
}
