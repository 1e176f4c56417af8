/*
 * Base for Robolectric app tests. Each test gets its own mock web server answering through
 * CmsApiStub, and startApi points API.BASE_URL at it and resets the shared singletons. Helpers
 * write CMS preferences, switch connectivity, launch MainActivity, name the screen it reached and
 * run the main looper until a condition holds.
 */
import android.net.ConnectivityManager
import android.os.Looper
import app.sap96.android.MainActivity
import app.sap96.android.MainApplication
import app.sap96.android.R
import app.sap96.android.base.AppDatabase
import app.sap96.android.network.API
import app.sap96.android.network.APIData
import app.sap96.android.network.response.settingsResponse.SettingsResponse
import app.splash.SplashFragment
import app.splash.cmsPreferences
import com.google.gson.Gson
import java.time.Duration
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.CmsApiStub
import utils.DatabaseProvider

/** Runs the app in Robolectric against the CMS API stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    val stub = CmsApiStub()
    /**
     * server.url starts the server on its first call, which startApi makes.
     */
    val server = MockWebServer().apply { dispatcher = stub }
    val app get() = RuntimeEnvironment.getApplication() as MainApplication
    val prefs get() = app.cmsPreferences()
    private val connectivity get() = app.getSystemService(ConnectivityManager::class.java)
    private val network by lazy { connectivity.activeNetworkInfo }

    @Before
    fun startApi() {
        // Captures the original network before any test can clear it, so online(true) can restore
        // it.
        network
        // Overrides the value MainApplication set from the resource when the application was
        // created.
        API.BASE_URL = server.url("/").toString()
        API.IS_DEMO = false
        API.isPushNotificationEnable = 0
        // Clearing the cache makes getSettingsData reread settingsData from the preferences.
        APIData.getInstance().setSettingsData(null)
        AppDatabase.INSTANCE = null
    }

    @After
    fun stopApi() = server.shutdown()

    /**
     * A null network makes checkForInternet report false.
     */
    fun online(on: Boolean) = shadowOf(connectivity).setActiveNetworkInfo(if (on) network else null)

    /**
     * Booleans are stored as booleans and anything else as its string, so pref("count", 3) stores
     * "3"; commit returns whether the write succeeded.
     */
    fun pref(key: String, value: Any) =
        prefs.edit().apply { if (value is Boolean) putBoolean(key, value) else putString(key, "$value") }.commit()

    /** An app whose master token and settings are stored. */
    fun configured(token: String = "app-token-1") = pref("ams_master_token", token) && pref("settingsData", "{}")

    fun settings(json: String): SettingsResponse = Gson().fromJson(json, SettingsResponse::class.java)

    fun launch(): MainActivity {
        // Drops activities started by an earlier launch, so screen sees only this launch's.
        shadowOf(app).clearNextStartedActivities()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    val MainActivity.splash get() = supportFragmentManager.findFragmentById(R.id.container) as SplashFragment

    /** The activity the app went on to, or else the screen in MainActivity's container. */
    val MainActivity.screen: String
        get() = (shadowOf(this).peekNextStartedActivity()?.component?.className
            ?: supportFragmentManager.findFragmentById(R.id.container)!!.javaClass.name).substringAfterLast('.')

    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main looper, letting the API's replies in, until done holds. */
    fun await(done: () -> Boolean) {
        // Up to 500 rounds of a 20 ms sleep and a looper pass, about ten seconds, give the
        // server's replies time to arrive; the final assert reports a failure.
        repeat(500) { if (done()) return; Thread.sleep(20); idle() }
        assertTrue(done())
    }

    /**
     * Counts the rows of the languages table with a raw query.
     */
    fun languageCount() = DatabaseProvider().getDatabase(app).openHelper.readableDatabase
        .query("SELECT count(*) FROM languages").use { it.moveToFirst(); it.getInt(0) }
}
