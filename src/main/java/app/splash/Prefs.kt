package app.splash

import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.Fragment
import app.sap96.android.network.API
import java.util.Locale

/** CMS_SHARED_PREFERENCES, where the app keeps the CMS data. */
fun Context.cmsPreferences(): SharedPreferences = getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)

/** A missing key reads "0". */
fun Context.getPref(key: String): String = cmsPreferences().getString(key, "0") ?: "0"

fun Context.setPref(value: String, key: String) = cmsPreferences().edit().putString(key, value).apply()

fun Context.clearPref(key: String) = cmsPreferences().edit().remove(key).apply()

/** The display name of the stored default language, in that language; empty when none is stored. */
fun Fragment.getDefaultLanguageName(): String {
    val code = requireContext().getPref(API.DEFAULT_LANG)
    return if (code == "0") "" else Locale(code).getDisplayLanguage(Locale(code))
}
