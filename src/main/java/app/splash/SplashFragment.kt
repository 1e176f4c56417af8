/*
 * Runs the splash screen. It picks a settings path from the stored master token and cached
 * settings, then waits on the view model's LiveData to choose between the home fragment and
 * AuthActivity. onViewCreated first checks demo builds for a stored admin token and client
 * credentials before calling initSplashFlow. When the user is logged in and online, it then sends
 * bookmark changes stored on the device. When a settings response enables language support,
 * handleSettingsResponse stores the server's default language and may call applyLanguage, which
 * posts initSplashFlow again; languageApplied and the observer check keep that second pass from
 * repeating the language step or the observer registration.
 */
package app.splash

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBinding
import app.sap96.android.MainActivity
import app.sap96.android.MainApplication
import app.sap96.android.databinding.FragmentSplashBinding
import app.sap96.android.network.API
import app.sap96.android.network.APIData
import app.sap96.android.network.ApiInterface
import app.sap96.android.network.response.settingsResponse.SettingsResponse
import app.sap96.android.ui.activities.AuthActivity
import com.obvomex.baselibrary.utils.AMSColorUtils
import com.obvomex.baselibrary.utils.AMSLanguageUtils
import com.obvomex.baselibrary.utils.CommonUtils
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import utils.BaseViewModelFragment
import helper.SplashHelper
import utils.AppLogger
import utils.AppState
import kotlinx.coroutines.launch
import factory.SplashViewModelFactory
import viewmodel.SplashViewModel
import java.util.Locale

class SplashFragment :
    BaseViewModelFragment<SplashViewModel, FragmentSplashBinding, SplashViewModelFactory>() {
    /**
     * False on builds flagged by API.APPETIZE_BUILD, which turns off the update check in onResume.
     */
    val appUpdateEnabled = !API.APPETIZE_BUILD
    /**
     * Shared helper that does the per-widget settings work in processSettingsRecursively.
     */
    val splashHelper = SplashHelper()

    /** Set once this splash has applied a language, so settings that arrive again go on to main. */
    private var languageApplied = false

    /**
     * Registered as a property so it exists before the fragment starts, as the activity result API
     * requires; results go to UpdateResultCallback, which is given this fragment.
     */
    val updateLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult(),
        UpdateResultCallback(this)
    )

    /**
     * Picks the language to apply: the given code, or the one saved under API.DEFAULT_LANG when
     * the code is empty or "0". It acts only if a language remains and settings enable auto
     * translation or language selection. Online, it downloads the translation and, in the download
     * callback, sets the app locale and reports true. Offline, it reports false at once. In both
     * cases the locale and layout direction are then set right away, without waiting for the
     * download. With no usable language it hides MainActivity's progress bar and reports false.
     */
    fun applyLanguage(
        languageCode: String,
        callback: (Boolean) -> Unit
    ) {

        var runAfterTranslationCheck = false
        // Falls back to "0" when the key is absent, matching the "0" sentinel checked below.
        val savedLang = requireContext().getSharedPreferences(
            "CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE
        ).getString(API.DEFAULT_LANG, "0") ?: "0"

        var selectedLang = languageCode

        // For example, an empty code with "fr" saved gives selectedLang "fr"; an empty code with
        // nothing saved becomes "0" and takes the else branch.
        if (selectedLang.isEmpty() || selectedLang == "0") {
            selectedLang = savedLang
        }

        val settings = APIData.getInstance().getSettingsData(requireContext())
        if (selectedLang.isNotEmpty() && selectedLang != "0" &&
            (settings?.general1?.enable_auto_translate == 1 ||
                settings?.general1?.enable_language_selection == 1)
        ) {

            if (AppLogger.isOnline(requireContext())) {

                // Check if already downloaded first
                if (requireActivity() is MainActivity && isAdded && !runAfterTranslationCheck) {

                    AMSLanguageUtils.isLanguageAlreadyDownloaded(
                        selectedLang
                    ) { downLoaded ->

                    }
                }

                AMSLanguageUtils.downloadExplicitly(selectedLang) { status ->

                    runAfterTranslationCheck = true
                    // The download callback can arrive after the fragment is detached; then
                    // neither the locale is set nor the callback called.
                    if (isAdded && activity != null) {
                        AMSLanguageHelper.setAppLocale(requireContext(), selectedLang)
                        callback.invoke(true)
                    }
                }

            } else {
                callback.invoke(false)
            }

            // Sets the process default locale and updates the resources' configuration so its
            // layout direction follows the language; this also runs offline, right after the
            // callback has reported false.
            val locale = Locale(selectedLang)
            val configuration = resources.configuration
            val displayMetrics = resources.displayMetrics
            Locale.setDefault(locale)
            configuration.setLayoutDirection(locale)
            resources.updateConfiguration(configuration, displayMetrics)
            // The resulting direction is applied to the window's decor view and recorded in
            // AppState.isRtl and AMSColorUtils; both are reset to false for left-to-right
            // languages.
            if (configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                if (isAdded && activity != null) {
                    requireActivity().window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
                }
                AppState.isRtl = true
                AMSColorUtils.setRTL(true)
            } else {
                AppState.isRtl = false
                AMSColorUtils.setRTL(false)
            }

        } else {
            // The progress bar is hidden only when the host is a MainActivity.
            if (isAdded && activity != null && activity is MainActivity) {
                runAfterTranslationCheck = true
                (activity as MainActivity).progressbar.visibility = View.GONE
            }
            callback.invoke(false)
        }

        // Always continue splash
        Handler(Looper.getMainLooper()).post {
            // Posting delays the rerun until the current call has returned; this second pass
            // reloads settings but skips observer registration.
            initSplashFlow()
        }
    }

    /**
     * Opens FinishFragment with API.FROM_SPLASH set to true; the replacement is skipped when the
     * fragment is not added or the fragment manager has saved its state, so no transaction runs
     * after state is saved.
     */
    fun openHomeFragment() {
        val homeFragment = FinishFragment()
        val bundle = Bundle()
        bundle.putBoolean(API.FROM_SPLASH, true)
        homeFragment.arguments = bundle
        if (isAdded) {
            val fragmentManager = requireActivity().supportFragmentManager
            if (!fragmentManager.isStateSaved) {
                replaceFragment(homeFragment)
            }
        }
    }

    /**
     * Delays the switch to home until the next turn of the main loop, so it does not run inside
     * the caller's current callback.
     */
    fun proceedToMain() {
        Handler(Looper.getMainLooper()).post {
            openHomeFragment()
        }
    }

    /**
     * Chooses how to load settings. With no master token (empty or "0"), it loads default settings
     * online, or goes to auth after 3 seconds offline. With a token and cached settingsData, it
     * applies the cached image resources and loads splash data online, or goes straight home
     * offline. With a token but no cache, it fetches settings online, or goes to auth after 3
     * seconds offline. Results come back through the LiveData observers registered below.
     */
    fun initSplashFlow() {
        val ams_master_token =
            APIData.getInstance().getMasterToken(requireContext())
        // Subscribes to the topic "<package name>-android"; a failure is only printed, so the
        // splash goes on.
        if (API.isPushNotificationEnable == 1) {
            try {
                val topic = "${requireActivity().applicationContext.packageName}-android"
                Firebase.messaging.subscribeToTopic(topic)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        API.amsMasterToken = ams_master_token
        // Runs on every pass, including the rerun from applyLanguage, so each pass starts with no
        // settings set in memory.
        APIData.getInstance().setSettingsData(null)

        // token
        if (ams_master_token.isEmpty() || ams_master_token == "0") {
            if (AppLogger.isOnline(requireContext())) {
                viewModel.loadDefaultSettings()
            } else {
                Handler(Looper.getMainLooper()).postDelayed({ navigateToAuth() }, 3000)
            }
        } else {
            val settingsJson = requireContext().getSharedPreferences(
                "CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE
            ).getString("settingsData", "0").toString()
            // The "0" default marks settings that were never cached.
            if (settingsJson != "0" && settingsJson.isNotEmpty()) {
                APIData.getInstance().setImageResources(APIData.getInstance().getSettingsData(requireContext()))
                if (CommonUtils.checkForInternet(requireContext())) {
                    // Launched in the view model's scope, so the load is not tied to this
                    // fragment's view but stops when the view model is cleared.
                    viewModel.viewModelScope.launch {
                        viewModel.loadSplashData(ams_master_token)
                    }
                } else {
                    proceedToMain()
                }
            } else {
                if (AppLogger.isOnline(requireContext())) {
                    viewModel.fetchSettings(ams_master_token)
                } else {
                    Handler(Looper.getMainLooper()).postDelayed({ navigateToAuth() }, 3000)
                }
            }
        }

        // Registered on the first run only; a later run restarts just the loads above.
        if (viewModel.settingsResult.hasObservers()) return

        // Null responses are ignored; a non-null one drives the language step and the move onward.
        viewModel.settingsResult.observe(viewLifecycleOwner) { settingsResponse ->
            if (settingsResponse != null) {
                handleSettingsResponse(settingsResponse)
            }

        }

        // Sorts by displayOrder before conversion, so API.languages keeps that order (orders 2, 0,
        // 1 become 0, 1, 2); the copy leaves the emitted list unchanged. A null result falls back
        // to loading the default language.
        viewModel.languageResult.observe(viewLifecycleOwner) {
            if (it != null) {
                val sortedItems = ArrayList(it)
                sortedItems.sortBy { item -> item.displayOrder }
                API.languages =
                    APIData.getInstance().getLanguageListObjects(sortedItems)
                navigateIfAttached()
            } else {
                viewModel.loadDefaultLanguage(ams_master_token)
            }
        }

        // Only true acts; false is ignored.
        viewModel.navigationResult.observe(viewLifecycleOwner) { defaultLoaded ->
            if (defaultLoaded) navigateToAuth()
        }

        // True opens the home fragment; false starts AuthActivity and finishes this activity, so
        // Back does not return to the splash.
        viewModel.goHome.observe(viewLifecycleOwner) { home ->
            if (home) {
                openHomeFragment()
            } else {
                startActivity(Intent(requireContext(), AuthActivity::class.java))
                requireActivity().finish()
            }
        }
    }

    /**
     * Adds one more main-loop hop before navigateIfAttached, which posts again itself.
     */
    fun navigateToAuth() {
        Handler(Looper.getMainLooper()).post { navigateIfAttached() }
    }

    /**
     * Offers the app-rate dialog if the app is not rated yet, then leaves the splash. On demo
     * builds whose settings have userLogin.enableLogin 2 and no stored login, it opens home
     * directly; otherwise it calls the view model's proceedFromSplash.
     */
    fun navigateIfAttached() {
        if (isAdded && activity != null) {
            Handler(Looper.getMainLooper()).post {

                if (!UtilMethods.isAppRated()) {
                    UtilMethods().openAppRateDialog(childFragmentManager, requireContext())
                }

                if (API.IS_DEMO) {
                    val loginData = APIData.getInstance().getLoginData(requireContext())
                    if (CommonUtils.getSettingsData()?.userLogin?.enableLogin == 2 && loginData == null) {
                        openHomeFragment()
                    } else {
                        viewModel.proceedFromSplash()
                    }
                } else {
                    viewModel.proceedFromSplash()
                }
            }
        }
    }

    /**
     * Acts only when the response has a default language and the language support add-on status is
     * 1; otherwise, or on any exception, it goes to main. The part of the default language before
     * the first "_" is stored under API.DEFAULT_LANG when nothing is stored or the stored value
     * differs, and the name from getDefaultLanguageName is saved with it when not empty.
     */
    fun handleSettingsResponse(response: SettingsResponse?) {
        try {
            val defLanguage = response?.general1?.default_language

            if (defLanguage != null && response.billing?.subscription_add_ons?.language_support_feature?.status == 1) {
                // For example, "fr_FR" gives "fr", and "fr" with no underscore stays "fr".
                val languageCode = defLanguage.split("_")[0]
                val storedLang = requireContext().getPref(API.DEFAULT_LANG)

                if (storedLang == "0" || languageCode != storedLang) {
                    AppLogger.log("Default Language set -- $languageCode")
                    requireContext().clearPref(API.DEFAULT_LANG)
                    requireContext().clearPref("defLanguageName")
                    requireContext().setPref(languageCode, API.DEFAULT_LANG)

                    // An empty code, as from a default of "_FR", falls back to "en" as the source
                    // language.
                    if (languageCode.isNotEmpty()) {
                        AMSLanguageUtils.setSourceLanguage(languageCode)
                    } else {
                        AMSLanguageUtils.setSourceLanguage("en")
                    }

                    val langName = getDefaultLanguageName()
                    if (langName.isNotEmpty()) {
                        requireContext().setPref(langName, "defLanguageName")
                    }
                }

                APIData.getInstance().isLanguageEnabled(requireContext())

                val currentLang = requireContext().getPref(API.LANG)

                // A language the user already chose (API.LANG) takes priority over the server
                // default. One this splash applied already is not applied again.
                if (languageApplied || currentLang.isNotEmpty() && currentLang != "0") {
                    AppLogger.log("Language set")
                    proceedToMain()
                    return
                }

                languageApplied = true
                // On success, splash data is reloaded with the master token set in initSplashFlow;
                // applyLanguage's posted rerun of initSplashFlow happens whatever the result.
                applyLanguage(languageCode) { success ->
                    if (success) {
                        viewModel.viewModelScope.launch {
                            viewModel.loadSplashData(API.amsMasterToken)
                        }
                    }
                }
            } else {
                proceedToMain()
            }
        } catch (e: Exception) {
            proceedToMain()
            e.printStackTrace()
        }
    }

    /**
     * While the fragment is attached, the work for the given index runs on the UI thread in
     * SplashHelper, which gets the attachment state and navigateIfAttached. Otherwise it steps
     * through the remaining indices itself and calls navigateIfAttached at the last one: with 3
     * widgets from index 0, it goes to 1, then 2, then navigates.
     */
    fun processSettingsRecursively(
        index: Int,
        widgetList: ArrayList<Settings.Widget>?,
        settingsResponse: SettingsResponse?
    ) {
        if (isAdded && !isDetached) {
            requireActivity().runOnUiThread {
                splashHelper.processSettingsRecursively(
                    index = index,
                    widgetList = widgetList,
                    settingsResponse = settingsResponse,
                    isAdded = isAdded,
                    isDetached = isDetached,
                    requireContext = { requireContext() },
                    navigateIfAttached = { navigateIfAttached() }
                )
            }
        } else {
            if (index == (widgetList?.size ?: 0) - 1) {
                navigateIfAttached()
            } else {
                processSettingsRecursively(index + 1, widgetList, settingsResponse)
            }
        }
    }

    /**
     * Not attached to the container here, because the fragment manager adds fragment views itself.
     */
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        return FragmentSplashBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<SplashViewModel> = SplashViewModel::class.java

    /**
     * The factory receives an API built for ApiInterface plus the base fragment's repository and
     * preferences.
     */
    override fun createViewModelFactory(): ViewModelProvider.Factory {
            return SplashViewModelFactory(
                RetrofitClient.buildApi(
                    ApiInterface::class.java
                ), getRepository(), getPreferences()
            )
        }


    /**
     * Runs on every resume, so the update check repeats each time the user returns; a successful
     * info task is passed to a listener given the manager and this fragment.
     */
    override fun onResume() {
        super.onResume()

        if (appUpdateEnabled) {
            val appUpdateManager = AppUpdateManagerFactory.create(requireContext())

            val appUpdateInfoTask = appUpdateManager.appUpdateInfo

            appUpdateInfoTask.addOnSuccessListener(
                UpdateAvailabilityListener(appUpdateManager, this)
            )
        }
    }

    /**
     * On demo builds the splash needs a stored admin token (unless opened with FromSkip true) and
     * a client id and secret that are neither empty nor "0"; without them it starts AuthActivity
     * and finishes. Other builds start the flow at once.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val clientId = requireContext().getPref("client_id")
        val clientSecret = requireContext().getPref("client_secret")

        // A missing FromSkip argument counts as false.
        val isFromSkip = arguments?.takeIf { it.containsKey("FromSkip") }
            ?.getBoolean("FromSkip") ?: false

        if (API.IS_DEMO) {
            val prefs = (requireActivity().application as MainApplication).appPrefs
            API.AMSAdminToken = prefs.getString("admin_token", "") ?: ""

            if (API.AMSAdminToken.isEmpty() && !isFromSkip) {
                startActivity(Intent(requireContext(), AuthActivity::class.java))
                requireActivity().finish()
            } else if (clientId.isNotEmpty()
                && clientId != "0"
                && clientSecret.isNotEmpty()
                && clientSecret != "0"
            ) {
                API.AMS_CLIENT_ID = clientId
                API.AMS_CLIENT_SECRET = clientSecret
                initSplashFlow()
            } else {
                startActivity(Intent(requireContext(), AuthActivity::class.java))
                requireActivity().finish()
            }
        } else {
            initSplashFlow()
        }

        // Afterwards, for a logged-in user who is online, bookmark changes stored on the device
        // are sent: entries with value true are added and false removed, in up to two requests.
        // For example, {"12": true, "15": false} adds ["12"] and removes ["15"].
        if (CommonUtils.checkForInternet(requireContext())) {
            if (requireContext().getSharedPreferences(
                    "CMS_SHARED_PREFERENCES",
                    Context.MODE_PRIVATE
                ).getBoolean("isLoggedIn", false)
            ) {
                val loginData =
                    APIData.getInstance().getLoginData(requireContext())
                // The auth header is built from the stored token_type and access_token before any
                // bookmark request is made.
                viewModel.setAuthHeader("${loginData?.token_type} ${loginData?.access_token}")
                val toAdd = arrayListOf<String>()
                val toRemove = arrayListOf<String>()

                val bookmarkList =
                    APIData.getInstance().getBookmarkList(requireContext())

                if (bookmarkList.isNotEmpty()) {
                    bookmarkList.forEach { entry ->
                        if (entry.value) toAdd.add(entry.key) else toRemove.add(entry.key)
                    }

                    if (toAdd.isNotEmpty()) {
                        val map = HashMap<String, Any>()
                        map["post_ids"] = toAdd
                        // Each request gets its own callback holding the ids sent and the full
                        // stored bookmark map.
                        viewModel.addBookmarks(
                            viewModel.bookmarkEndpoint,
                            API.amsMasterToken,
                            map,
                            BookmarkCallback(toAdd, bookmarkList, this, 0)
                        )
                    }

                    if (toRemove.isNotEmpty()) {
                        val map = HashMap<String, Any>()
                        map["post_ids"] = toRemove
                        viewModel.removeBookmarks(
                            viewModel.bookmarkEndpoint,
                            API.amsMasterToken,
                            map,
                            BookmarkCallback(toRemove, bookmarkList, this, 1)
                        )
                    }
                }
            }
        }

    }

    /**
     * Logs the screen entry and sets the logger's environment from API.AMS_ENVIRONMENT.
     */
    override fun logScreenEntry() {
        AppLogger.log("Inside Splash Fragment")
        AppLogger.setEnvironment(env = API.AMS_ENVIRONMENT)
    }

}
