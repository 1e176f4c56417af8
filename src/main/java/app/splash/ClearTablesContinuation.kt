package app.splash

import app.sap96.android.base.AppDatabase

/**
 * Empties every table. Room refuses clearAllTables on the main thread.
 */
fun clearTables(fragment: ClearDataFragment) {
    val db = AppDatabase.getDatabase(fragment.requireContext())
    db.clearAllTables()
}
