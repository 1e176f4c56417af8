/*
 * Keeps one shared APIData instance that turns CMS values stored as strings into objects with Gson
 * and writes some back with setPref. Settings are parsed from settingsData once and then served
 * from memory until setSettingsData replaces them; a stored "0" counts as nothing stored. Login
 * data and the pending bookmark map are parsed afresh on every read.
 */
package app.sap96.android.network

import android.content.Context
import app.sap96.android.base.Language
import app.sap96.android.network.response.settingsResponse.SettingsResponse
import app.splash.getPref
import app.splash.setPref
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

data class LoginData(val token_type: String?, val access_token: String?)

/** What the app holds of the CMS data, read from CMS_SHARED_PREFERENCES. */
class APIData {
    var settings: SettingsResponse? = null
    var imageResources: Map<String, String> = emptyMap()

    fun getMasterToken(ctx: Context): String = ctx.getPref("ams_master_token")

    fun getSettingsData(ctx: Context): SettingsResponse? {
        val json = ctx.getPref("settingsData")
        // Once settings is set, later writes to settingsData are not seen here; a "0" leaves it
        // null, so the next call tries again.
        if (settings == null && json != "0") settings = Gson().fromJson(json, SettingsResponse::class.java)
        return settings
    }

    fun setSettingsData(settings: SettingsResponse?) {
        this.settings = settings
    }

    fun setImageResources(settings: SettingsResponse?) {
        imageResources = settings?.images ?: emptyMap()
    }

    fun getLanguageListObjects(list: List<Language>): List<Language> = list

    fun getLoginData(ctx: Context): LoginData? =
        Gson().fromJson(ctx.getPref("loginData").takeIf { it != "0" }, LoginData::class.java)

    /**
     * Any missing link along the chain, or a status other than 1, gives false.
     */
    fun isLanguageEnabled(ctx: Context): Boolean =
        getSettingsData(ctx)?.billing?.subscription_add_ons?.language_support_feature?.status == 1

    /** Pending bookmark changes: post id to true (add) or false (remove). */
    fun getBookmarkList(ctx: Context): HashMap<String, Boolean> =
        Gson().fromJson(ctx.getPref("bookmarkList").takeIf { it != "0" }, object : TypeToken<HashMap<String, Boolean>>() {}.type)
            ?: HashMap()

    /**
     * Stores the whole map, replacing the previous one.
     */
    fun setBookmarkList(ctx: Context, list: Map<String, Boolean>) = ctx.setPref(Gson().toJson(list), "bookmarkList")

    companion object {
        private val instance = APIData()
        fun getInstance() = instance
    }
}
