/*
 * Records the running application in instance and sets API.BASE_URL from the cms_api_url resource
 * before any screen starts.
 */
package app.sap96.android

import android.app.Application
import android.content.SharedPreferences
import app.sap96.android.network.API

class MainApplication : Application() {
    val appPrefs: SharedPreferences by lazy { getSharedPreferences("APP_PREFERENCES", MODE_PRIVATE) }

    override fun onCreate() {
        super.onCreate()
        instance = this
        API.BASE_URL = getString(R.string.cms_api_url)
    }

    companion object {
        /**
         * Reading it before onCreate has run throws.
         */
        lateinit var instance: MainApplication
    }
}
