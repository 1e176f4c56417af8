/*
 * Turns the integer type into one back-press behaviour by casting owner to the screen class that
 * type expects, then finishing, popping, removing or delegating. The callback is created enabled,
 * so it takes over every back press from registration until it is disabled or removed. Most
 * branches act through HomeActivity methods, which keeps navigation inside that activity rather
 * than the fragment manager's back stack.
 */
package utils

import androidx.activity.OnBackPressedCallback

import app.sap96.android.ui.activities.HomeActivity

import app.splash.BackStackFragment
import app.splash.ChatFragment
import app.splash.ExitFragment
import app.splash.FinishFragment
import app.splash.GuestBrowsingFragment
import app.splash.HomeFragment
import app.splash.PopFragment

// type selects which screen's back press this callback handles
class BackPressHandler(private val owner: Any, private val type: Int) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        // type must match the class of owner. Type 0 lets a failed cast throw, while every other
        // type catches it and only prints it, so the press is swallowed.
        when (type) {
            // Hands the press to the fragment's own handleBackPress, without the catch that the
            // other branches add.
            0 -> {
                val fragment = owner as BaseViewModelFragment<*, *, *>
                fragment.handleBackPress()
            }
            1 -> {
                try {
                val activity = owner as HomeActivity
                    activity.navigateBack()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // finishAffinity closes this activity together with the activities below it in the
            // same task, so the app leaves instead of returning to an earlier screen.
            2 -> {
                try {
                val fragment = owner as BackStackFragment
                fragment.requireActivity().finishAffinity()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            3 -> {
                try {
                val fragment = owner as ChatFragment
                // The chat view gets its own back press first, and the navigation below still runs
                // either way.
                if (fragment.chatView != null) {
                    fragment.chatView!!.onBackPressed()
                }
                // A non-root chat screen switches HomeActivity to tab 0 and then removes itself,
                // while a root one asks HomeActivity to navigate back.
                if (!fragment.isRootScreen) {
                    (fragment.requireActivity() as HomeActivity).selectTab(0)
                    (fragment.requireActivity() as HomeActivity).removeFragment(fragment)
                } else {
                    (fragment.requireActivity() as HomeActivity).navigateBack()
                }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            4 -> {
                try {
                val fragment = owner as FinishFragment
                fragment.requireActivity().finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            5 -> {
                try {
                    val fragment = owner as PopFragment
                    // requireActivity throws IllegalStateException when the fragment is detached,
                    // and the catch below turns that into a printed trace.
                    if (fragment.requireActivity() is HomeActivity) {
                        (fragment.requireActivity() as HomeActivity).removeFragment(fragment)
                    } else {
                        // Outside HomeActivity this pops the top entry of the activity's fragment
                        // back stack. popBackStack is asynchronous, so the pop happens later.
                        fragment.requireActivity().supportFragmentManager.popBackStack()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            6 -> {
                try {
                val fragment = owner as HomeFragment
                // Like type 5, except that HomeActivity's navigation is reset before the fragment
                // is removed.
                if (fragment.requireActivity() is HomeActivity) {
                    (fragment.requireActivity() as HomeActivity).resetNavigation()
                    (fragment.requireActivity() as HomeActivity).removeFragment(fragment)
                } else {
                    fragment.requireActivity().supportFragmentManager.popBackStack()
                }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            7 -> {
                try {
                val fragment = owner as ExitFragment
                fragment.requireActivity().finishAffinity()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else -> {
                try {
                val fragment = owner as GuestBrowsingFragment
                // The null-checked chain yields true only when every link is present and the flag
                // equals 1. A null settingsResponse, for example, gives false.
                val loginCheck =
                    fragment.settingsResponse?.general1?.login_settings?.guest_browsing_allowed_bool == 1

                // Removal happens only inside HomeActivity with guest browsing allowed. Otherwise
                // the task's activities close, as in types 2 and 7.
                if (fragment.requireActivity() is HomeActivity && loginCheck) {
                    (fragment.requireActivity() as HomeActivity).removeFragment(fragment)
                } else {
                    fragment.requireActivity().finishAffinity()
                }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
