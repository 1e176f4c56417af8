package app.splash

import android.content.Context
import app.sap96.android.network.API
import java.util.Locale

object AMSLanguageHelper {
    /** Switches the app's locale to lang and stores it as the language the user chose. */
    fun setAppLocale(ctx: Context, lang: String) {
        val locale = Locale(lang)
        Locale.setDefault(locale)
        val configuration = ctx.resources.configuration
        configuration.setLocale(locale)
        ctx.resources.updateConfiguration(configuration, ctx.resources.displayMetrics)
        ctx.setPref(lang, API.LANG)
    }
}
