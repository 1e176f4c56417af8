/*
 * Builds its container in code, tracks the selected tab and offers back-stack helpers. The
 * back-press tests expect one press to pop an entry and a press on an empty stack to finish.
 */
package app.sap96.android.ui.activities

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.sap96.android.R
import utils.BackPressHandler

/** Hosts the home screens in R.id.container; each tab's screens stack on the back stack. */
class HomeActivity : FragmentActivity() {
    var selectedTab = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.container })
        onBackPressedDispatcher.addCallback(this, BackPressHandler(this, 1))
    }

    /**
     * Pops one entry, or finishes the activity when none is left; the pop runs asynchronously.
     */
    fun navigateBack() {
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack() else finish()
    }

    fun selectTab(index: Int) {
        selectedTab = index
    }

    fun removeFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().remove(fragment).commit()
    }

    fun resetNavigation() {
        // A null name with the inclusive flag pops every entry, and the tab then returns to 0.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        selectTab(0)
    }
}
