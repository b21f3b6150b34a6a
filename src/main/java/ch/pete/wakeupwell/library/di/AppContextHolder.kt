package ch.pete.wakeupwell.library.di

import android.content.Context

/**
 * Holds the application context.
 */
class AppContextHolder(
    val appContext: Context
)
