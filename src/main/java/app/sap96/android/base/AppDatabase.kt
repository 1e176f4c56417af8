/*
 * Room database with a single table, languages, keyed by language code, whose DAO only inserts and
 * overwrites any row with the same code.
 */
package app.sap96.android.base

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.RoomDatabase

@Entity(tableName = "languages")
data class Language(@PrimaryKey val code: String, val name: String, val displayOrder: Int)

@Dao
interface LanguageDao {
    /**
     * Example: inserting en/English/1 and then en/Inglés/2 leaves one en row holding the second
     * values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(languages: List<Language>)
}

@Database(entities = [Language::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun languageDao(): LanguageDao

    companion object {
        @Volatile
        var INSTANCE: AppDatabase? = null
    }
}
