/*
 * Empties all tables of the database reached through the fragment's context.
 */
package app.splash

import utils.DatabaseProvider

fun clearTables(fragment: ClearDataFragment) {
    val db = DatabaseProvider().getDatabase(fragment.requireContext())
    db.clearAllTables()
}
