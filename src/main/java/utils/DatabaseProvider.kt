/*
 * Lazily creates the single Room AppDatabase kept in AppDatabase.INSTANCE, using double-checked
 * locking on the AppDatabase class.
 */
package utils

import android.content.Context

import androidx.room.Room

import app.sap96.android.base.AppDatabase

class DatabaseProvider {
    fun getDatabase(context: Context): AppDatabase {
        return AppDatabase.INSTANCE ?: synchronized(AppDatabase::class) {
            // Checked again under the lock so only one instance is ever built
            AppDatabase.INSTANCE ?: run {
                // The application context keeps the database from holding an activity.
                // fallbackToDestructiveMigration recreates tables, and loses their data, when no
                // migration exists.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "local-database"
                ).fallbackToDestructiveMigration().build()
                AppDatabase.INSTANCE = instance
                instance
            }
        }
    }
}
