/*
 * Shows the rating dialog and reports whether the app was rated, a flag kept as app_rated in the
 * application's APP_PREFERENCES.
 */
package app.splash

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.sap96.android.MainApplication
import app.sap96.android.R

class UtilMethods {
    fun openAppRateDialog(fragmentManager: FragmentManager, context: Context) {
        // The tag is the dialog's simple class name, so the fragment manager can find it again by
        // that name.
        RateDialog().show(fragmentManager, RateDialog::class.java.simpleName)
    }

    /** Rating records that the app is rated and opens its store page; "later" only closes. */
    class RateDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.rate_title)
            .setMessage(R.string.rate_message)
            .setPositiveButton(R.string.rate_now) { _, _ ->
                MainApplication.instance.appPrefs.edit().putBoolean("app_rated", true).apply()
                // Built from the running package name, so it follows whatever ID the app is
                // installed under.
                val page = "https://play.google.com/store/apps/details?id=${requireContext().packageName}"
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(page)))
            }
            .setNegativeButton(R.string.rate_later, null)
            .create()
    }

    companion object {
        /**
         * False until the rate button has been pressed once; the later button never sets it.
         */
        fun isAppRated() = MainApplication.instance.appPrefs.getBoolean("app_rated", false)
    }
}
