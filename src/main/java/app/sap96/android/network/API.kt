/*
 * Process-wide values shared by the network code: environment flags, the CMS base URL, key names,
 * tokens and the language list, all mutable except the constants.
 */
package app.sap96.android.network

import app.sap96.android.base.Language

object API {
    const val APPETIZE_BUILD = false
    var IS_DEMO = false
    var isPushNotificationEnable = 0
    var AMS_ENVIRONMENT = "production"

    /** Set from the string resource cms_api_url when the app starts. */
    var BASE_URL = ""

    const val DEFAULT_LANG = "defaultLanguage"
    const val LANG = "language"
    const val FROM_SPLASH = "fromSplash"

    var amsMasterToken = ""
    var AMSAdminToken = ""
    var AMS_CLIENT_ID = ""
    var AMS_CLIENT_SECRET = ""
    var languages: List<Language> = emptyList()
}
