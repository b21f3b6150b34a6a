/*
 * Gives Dagger the Context passed in at construction and builds the MobileDatabase from it once,
 * keeping it in a field so that later calls on the same module return that instance.
 */
package ch.pete.wakeupwell.di

import android.content.Context
import ch.pete.wakeupwell.db.DatabaseBuilder
import ch.pete.wakeupwell.db.MobileDatabase
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule(@get:Provides val context: Context) {

    private var database: MobileDatabase? = null

    @Provides
    @Singleton
    fun provideDatabase(appContext: Context): MobileDatabase {
        if (database == null) {
            database = DatabaseBuilder.builder(appContext).build()
        }
        return database!!
    }

}
