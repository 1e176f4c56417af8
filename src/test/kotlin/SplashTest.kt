/*
 * Drives the splash start-up under Robolectric against a MockWebServer that CmsApiStub answers,
 * and checks where the flow lands: the splash itself, FinishFragment or AuthActivity. Each test
 * sets its inputs first, meaning network state, cached prefs, tokens and static API flags, and
 * then launches the activity. Timed steps advance with idle, and network-bound ones are awaited.
 * Separate tests call splash methods such as handleSettingsResponse, applyLanguage and
 * processSettingsRecursively directly to pin down each branch.
 */
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import app.sap96.android.network.API
import app.sap96.android.network.APIData
import app.splash.Settings
import app.splash.SplashFragment
import app.splash.UpdateAvailabilityListener
import app.splash.UtilMethods
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.obvomex.baselibrary.utils.AMSColorUtils
import com.obvomex.baselibrary.utils.AMSLanguageUtils
import java.io.File
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.CmsApiStub
import utils.AppState

class SplashTest : AppTestBase() {
    /**
     * This is the settings case where the default language is en_US and both the selection flag
     * and the language add-on are on.
     */
    private val languageOn = """{"general1": {"default_language": "en_US", "enable_language_selection": 1},
        "billing": {"subscription_add_ons": {"language_support_feature": {"status": 1}}}}"""

    @Test
    fun startsOnTheSplashAndLeavesForAuthAfterThreeSecondsOffline() {
        online(false)
        val activity = launch()
        assertEquals(View.VISIBLE, activity.progressbar.visibility)
        // Offline, the splash leaves between 2900 and 3100 ms: at 2900 it is still showing, and at
        // 3100 it has started AuthActivity and is finishing.
        idle(2900)
        assertEquals("SplashFragment", activity.screen)
        idle(200)
        assertEquals("AuthActivity", activity.screen)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun loadsTheDefaultSettingsOnlineWithoutToken() {
        val activity = launch()
        await { activity.screen == "FinishFragment" }
        // The first request has no X-Master-Token header, so the stub serves its default settings,
        // and those are cached under settingsData.
        assertEquals(null, server.takeRequest().getHeader("X-Master-Token"))
        assertTrue(prefs.getString("settingsData", "0")!!.contains("en_US"))
        val home = activity.supportFragmentManager.fragments[0]
        assertTrue(home.requireArguments().getBoolean(API.FROM_SPLASH))
    }

    @Test
    fun goesHomeAtOnceOnCachedSettingsOffline() {
        configured()
        online(false)
        val activity = launch()
        // With settings cached and no network, the flow goes home without sending a single
        // request.
        idle()
        assertEquals("FinishFragment", activity.screen)
        assertEquals(0, server.requestCount)
    }

    @Test
    fun refreshesTheLanguagesWithCachedSettingsOnline() {
        configured()
        pref("isLoggedIn", true)
        val activity = launch()
        await { activity.screen == "FinishFragment" }
        // Cached settings plus a login still trigger a language fetch, which leaves two languages
        // in memory, in this order, and two rows in the database.
        assertEquals(listOf("ar", "en"), API.languages.map { it.code })
        assertEquals(2, languageCount())
    }

    @Test
    fun fetchesAndStoresTheSettingsForATokenWithoutCache() {
        pref("ams_master_token", "app-token-1")
        launch()
        // A token without cached settings makes the splash fetch that app's settings and store its
        // default language.
        await { prefs.getString(API.DEFAULT_LANG, "0") == "en" }
        assertTrue(prefs.getString("settingsData", "0")!!.contains("splash.png"))
        online(false)
        // If the cache is removed and the device is offline, the same token still leads away from
        // the splash after about three seconds.
        prefs.edit().remove("settingsData").commit()
        val offline = launch()
        idle(3100)
        assertTrue(offline.isFinishing)
    }

    @Test
    fun withoutLanguagesLoadsTheDefaultLanguageThenAuth() {
        configured("app-token-2")
        val activity = launch()
        await { activity.screen == "AuthActivity" }
        // This app's data has no languages, so only the default language fr is stored and the flow
        // ends on AuthActivity.
        assertEquals("fr", prefs.getString(API.DEFAULT_LANG, "0"))
    }

    @Test
    fun appliesTheDefaultLanguageOnceThenGoesHome() {
        val addOnOnly = """{"default": {"general1": {"default_language": "en_US"},
            "billing": {"subscription_add_ons": {"language_support_feature": {"status": 1}}}}, "apps": {}}"""
        // The stub reads a temporary file whose default settings turn on the language add-on but
        // leave out the selection flag.
        server.dispatcher = CmsApiStub(File.createTempFile("cms", ".json").apply { writeText(addOnOnly) })
        val activity = launch()
        await { activity.screen == "FinishFragment" }
        // The run ends after exactly two requests, so the default language is applied once and not
        // fetched again.
        assertEquals(2, server.requestCount)
    }

    @Test
    fun aSecondSplashRunHandlesEachResultOnce() {
        online(false)
        val activity = launch()
        // A second run of the flow plus a pushed empty language result must still start only one
        // activity.
        activity.splash.initSplashFlow()
        activity.splash.viewModel.languageResult.value = emptyList()
        idle()
        var starts = 0
        while (shadowOf(activity).nextStartedActivity != null) starts++
        assertEquals(1, starts)
    }

    @Test
    fun proceedFromSplashGoesHomeWhenGuestsMayBrowse() {
        online(false)
        val activity = launch()
        // When guests may browse, proceedFromSplash goes home instead of to login.
        APIData.getInstance().setSettingsData(settings("""{"general1": {"login_settings": {"guest_browsing_allowed_bool": 1}}}"""))
        activity.splash.viewModel.proceedFromSplash()
        idle()
        assertEquals("FinishFragment", activity.screen)
    }

    @Test
    fun demoBuildsNeedAnAdminTokenAndClientCredentials() {
        API.IS_DEMO = true
        online(false)
        val noAdmin = launch()
        // A demo build without admin_token in appPrefs goes straight to AuthActivity; with the
        // admin token but no client credentials it does the same.
        assertEquals("AuthActivity", noAdmin.screen)
        assertTrue(noAdmin.isFinishing)
        app.appPrefs.edit().putString("admin_token", "admin").commit()
        assertEquals("AuthActivity", launch().screen)
        pref("client_id", "id")
        pref("client_secret", "secret")
        val demo = launch()
        // The client_id pref is copied into API.AMS_CLIENT_ID once both credentials are present.
        assertEquals("id", API.AMS_CLIENT_ID)
        APIData.getInstance().setSettingsData(settings("""{"userLogin": {"enableLogin": 2}}"""))
        // With enableLogin at 2 the demo run ends on FinishFragment after the splash delay.
        idle(3100)
        assertEquals("FinishFragment", demo.screen)
    }

    @Test
    fun processSettingsRecursivelyNavigatesAfterTheLastWidget() {
        online(false)
        val activity = launch()
        val widgets = arrayListOf(Settings.Widget("banner"), Settings.Widget("menu"))
        // A fragment that was never attached is called first and must not throw; only the attached
        // splash navigates after the last widget.
        SplashFragment().processSettingsRecursively(0, widgets, null)
        activity.splash.processSettingsRecursively(0, widgets, null)
        idle()
        assertEquals("AuthActivity", activity.screen)
    }

    @Test
    fun handleSettingsResponseStoresTheDefaultLanguageOrGoesHome() {
        online(false)
        val addOnOff = launch()
        // Without the language add-on, the settings response goes straight home.
        addOnOff.splash.handleSettingsResponse(settings("""{"general1": {"default_language": "en_US"}}"""))
        idle()
        assertEquals("FinishFragment", addOnOff.screen)
        val activity = launch()
        // With the add-on, en_US is stored as code en with the name English and becomes the source
        // language.
        activity.splash.handleSettingsResponse(settings(languageOn))
        assertEquals("en", prefs.getString(API.DEFAULT_LANG, ""))
        assertEquals("English", prefs.getString("defLanguageName", ""))
        assertEquals("en", AMSLanguageUtils.sourceLanguage)
        // Once a chosen language (fr) is saved, the same response goes home instead of storing the
        // default again.
        pref(API.LANG, "fr")
        activity.splash.handleSettingsResponse(settings(languageOn))
        idle()
        assertEquals("FinishFragment", activity.screen)
    }

    @Test
    fun applyLanguageSwitchesTheLocaleAndDirection() {
        online(false)
        val activity = launch()
        val results = ArrayList<Boolean>()
        APIData.getInstance().setSettingsData(settings(languageOn))
        // Offline, the locale still switches to fr, but the callback gets false.
        activity.splash.applyLanguage("fr") { results.add(it) }
        assertEquals("fr", Locale.getDefault().language)
        online(true)
        // Online, Arabic is saved as the language and both RTL flags are set; switching to en
        // clears them again.
        activity.splash.applyLanguage("ar") { results.add(it) }
        assertEquals("ar", prefs.getString(API.LANG, ""))
        assertTrue(AppState.isRtl && AMSColorUtils.isRTL)
        activity.splash.applyLanguage("en") { results.add(it) }
        assertFalse(AppState.isRtl || AMSColorUtils.isRTL)
        // With empty settings the callback gets false and the progress bar is hidden, which makes
        // the callbacks false, true, true, false.
        APIData.getInstance().setSettingsData(settings("{}"))
        activity.splash.applyLanguage("en") { results.add(it) }
        assertEquals(View.GONE, activity.progressbar.visibility)
        assertEquals(listOf(false, true, true, false), results)
    }

    @Test
    fun syncsPendingBookmarksWhenLoggedIn() {
        configured()
        pref("isLoggedIn", true)
        pref("loginData", """{"token_type": "Bearer", "access_token": "user-token-1"}""")
        // true marks a post to add and false a post to remove, so 103 is added and 101 is deleted;
        // 102 was already saved for this user in the stub.
        pref("bookmarkList", """{"103": true, "101": false}""")
        launch()
        await { stub.bookmarks["Bearer user-token-1"] == setOf("102", "103") }
        await { APIData.getInstance().getBookmarkList(app).isEmpty() }
        // The stub answers an unknown user token with 401, so the pending list must stay
        // unchanged; the short sleep lets the failed responses be handled first.
        pref("loginData", """{"token_type": "Bearer", "access_token": "stranger"}""")
        pref("bookmarkList", """{"104": true, "102": false}""")
        launch()
        await { server.requestCount >= 6 }
        Thread.sleep(200)
        assertEquals(mapOf("104" to true, "102" to false), APIData.getInstance().getBookmarkList(app))
    }

    @Test
    fun anAvailableUpdateStartsTheUpdateFlow() {
        online(false)
        val splash = launch().splash
        val none = FakeAppUpdateManager(app)
        none.appUpdateInfo.addOnSuccessListener(UpdateAvailabilityListener(none, splash))
        // Only the manager that reports an update (version code 2) opens the immediate update
        // flow.
        val available = FakeAppUpdateManager(app).apply { setUpdateAvailable(2) }
        available.appUpdateInfo.addOnSuccessListener(UpdateAvailabilityListener(available, splash))
        idle()
        assertFalse(none.isImmediateFlowVisible)
        assertTrue(available.isImmediateFlowVisible)
    }

    @Test
    fun withPushOnTheSplashStillMovesOn() {
        // Turning push notifications on does not stop the splash from moving on to AuthActivity.
        API.isPushNotificationEnable = 1
        online(false)
        val activity = launch()
        idle(3100)
        assertEquals("AuthActivity", activity.screen)
    }

    @Test
    fun asksForARatingUntilTheAppIsRated() {
        online(false)
        val splash = launch().splash
        // The first navigation shows the rating dialog as a child fragment, and its positive
        // button marks the app as rated.
        splash.navigateIfAttached()
        idle()
        val dialog = splash.childFragmentManager.fragments.single() as UtilMethods.RateDialog
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(UtilMethods.isAppRated())
        // Once the app is rated, navigating again shows no dialog.
        splash.navigateIfAttached()
        idle()
        assertNull(splash.childFragmentManager.fragments.singleOrNull())
    }
}
