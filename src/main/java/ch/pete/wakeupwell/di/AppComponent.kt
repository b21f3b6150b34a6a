/*
 * Dagger component that exposes the app-wide singleton MobileDatabase provided by AppModule.
 */
package ch.pete.wakeupwell.di

import ch.pete.wakeupwell.db.MobileDatabase
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {

    fun getDatabase(): MobileDatabase

}
