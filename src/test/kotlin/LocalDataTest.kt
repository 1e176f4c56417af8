/*
 * Tests the local storage and view-model helpers: the shared Room database, the fragment that
 * empties its tables, the admin view-model factory and the LiveData observer that wraps a
 * function. Database writes run on a worker thread, and clearing is awaited because it finishes
 * asynchronously.
 */
import androidx.lifecycle.MutableLiveData
import app.sap96.android.base.AppDatabase
import app.sap96.android.base.Language
import app.sap96.android.network.AdminInterface
import app.sap96.android.ui.activities.AuthActivity
import app.splash.ClearDataFragment
import app.splash.RetrofitClient
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import utils.AdminViewModelFactory
import utils.DatabaseProvider
import utils.FunctionObserver
import viewmodel.AdminViewModel
import viewmodel.SplashViewModel

class LocalDataTest : AppTestBase() {
    @Test
    fun theDatabaseIsOneSharedInstance() {
        val db = DatabaseProvider().getDatabase(app)
        // Two separate providers return the same object, which is also AppDatabase.INSTANCE, so
        // the single instance is held by AppDatabase rather than by the provider.
        assertSame(db, DatabaseProvider().getDatabase(app))
        assertSame(db, AppDatabase.INSTANCE)
        assertEquals("local-database", db.openHelper.databaseName)
    }

    @Test
    fun clearDataFragmentEmptiesTheTablesOffTheMainThread() {
        val db = DatabaseProvider().getDatabase(app)
        thread { db.languageDao().insertAll(listOf(Language("en", "English", 1))) }.join()
        // On the test thread clearAllTables throws IllegalStateException, and the count staying at
        // 1 shows that nothing was removed.
        assertThrows(IllegalStateException::class.java) { db.clearAllTables() }
        assertEquals(1, languageCount())
        val activity = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(ClearDataFragment(), null).commit()
        // The fragment clears the tables off the main thread, so the test polls until the language
        // table is empty.
        await { languageCount() == 0 }
    }

    @Test
    fun adminFactoryBuildsOnlyTheAdminViewModel() {
        val factory = AdminViewModelFactory(RetrofitClient.buildApi(AdminInterface::class.java))
        assertTrue(factory.create(AdminViewModel::class.java) is AdminViewModel)
        // Any class other than AdminViewModel is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { factory.create(SplashViewModel::class.java) }
    }

    @Test
    fun functionObserverForwardsChangesAndMatchesItsFunction() {
        val seen = ArrayList<String>()
        val function: (String) -> Unit = { seen.add(it) }
        val data = MutableLiveData<String>()
        data.observeForever(FunctionObserver(function, 0))
        data.value = "a"
        assertEquals(listOf("a"), seen)
        // A new wrapper with the same function but a different number still removes the first one,
        // so wrapper equality ignores the number.
        data.removeObserver(FunctionObserver(function, 3))
        assertFalse(data.hasObservers())
    }
}
