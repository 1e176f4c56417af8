/*
 * Loads the CMS settings and the language list and publishes the outcomes through LiveData.
 * Settings are saved as JSON under settingsData in the given preferences and cached in APIData,
 * and languages go into the Room table. loadDefaultLanguage stores the default language code, and
 * proceedFromSplash sets goHome from the login flag and guest browsing. Bookmark changes are sent
 * asynchronously with the stored Authorization header.
 */
package viewmodel

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.sap96.android.base.AppDatabase
import app.sap96.android.base.Language
import app.sap96.android.network.API
import app.sap96.android.network.APIData
import app.sap96.android.network.ApiInterface
import app.sap96.android.network.response.settingsResponse.SettingsResponse
import app.splash.BookmarkCallback
import com.google.gson.Gson
import com.obvomex.baselibrary.utils.CommonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashViewModel(
    private val api: ApiInterface,
    private val repository: AppDatabase,
    private val preferences: SharedPreferences
) : ViewModel() {
    val settingsResult = MutableLiveData<SettingsResponse?>()
    val languageResult = MutableLiveData<List<Language>?>()
    val navigationResult = MutableLiveData<Boolean>()

    /** Where the splash goes: true home, false auth. */
    val goHome = MutableLiveData<Boolean>()
    val bookmarkEndpoint = "bookmarks"
    /**
     * Empty until setAuthHeader runs; bookmark calls send whatever value it holds at that moment.
     */
    private var authHeader = ""

    fun loadDefaultSettings() = fetchSettings(null)

    fun fetchSettings(token: String?) {
        viewModelScope.launch {
            // A failed call leaves settingsResult untouched, so observers see nothing.
            getSettings(token)?.let { settingsResult.value = it }
        }
    }

    private suspend fun getSettings(token: String?): SettingsResponse? {
        // Any exception from the call, such as a network or HTTP error, gives null and skips
        // saving.
        val settings = runCatching { api.getSettings(token) }.getOrNull() ?: return null
        preferences.edit().putString("settingsData", Gson().toJson(settings)).apply()
        APIData.getInstance().setSettingsData(settings)
        return settings
    }

    /** Refreshes the languages and keeps them; delivers null when the call fails. */
    suspend fun loadSplashData(token: String) {
        val languages = runCatching { api.getLanguages(token) }.getOrNull()
        if (languages != null) withContext(Dispatchers.IO) { repository.languageDao().insertAll(languages) }
        // After the IO insert the coroutine is back on the caller's dispatcher, which must be the
        // main thread for setValue.
        languageResult.value = languages
    }

    fun loadDefaultLanguage(token: String) {
        viewModelScope.launch {
            val settings = runCatching { api.getSettings(token) }.getOrNull()
            settings?.general1?.default_language?.let {
                // Example: "pt_BR" is stored as "pt"; a code with no underscore is stored as it
                // is.
                preferences.edit().putString(API.DEFAULT_LANG, it.split("_")[0]).apply()
            }
            // True whenever settings arrived, with or without a default language.
            navigationResult.value = settings != null
        }
    }

    fun proceedFromSplash() {
        // Reads the in-memory settings in APIData, not the preferences; with none loaded, only
        // isLoggedIn can send the user home.
        goHome.value = preferences.getBoolean("isLoggedIn", false) ||
            CommonUtils.getSettingsData()?.general1?.login_settings?.guest_browsing_allowed_bool == 1
    }

    fun setAuthHeader(header: String) {
        authHeader = header
    }

    fun addBookmarks(endpoint: String, token: String, body: HashMap<String, Any>, callback: BookmarkCallback) =
        api.addBookmarks(endpoint, authHeader, token, body).enqueue(callback)

    fun removeBookmarks(endpoint: String, token: String, body: HashMap<String, Any>, callback: BookmarkCallback) =
        api.removeBookmarks(endpoint, authHeader, token, body).enqueue(callback)
}
