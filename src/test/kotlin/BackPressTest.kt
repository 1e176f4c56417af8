/*
 * Checks what a single back press does for each screen type and host activity. Each case opens its
 * screens as container-less fragments on the back stack, presses back once through the dispatcher,
 * and then inspects finishing, back-stack depth, whether the screen is still added, and the tab.
 */
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.sap96.android.network.APIData
import app.sap96.android.ui.activities.AuthActivity
import app.sap96.android.ui.activities.HomeActivity
import app.splash.BackStackFragment
import app.splash.ChatFragment
import app.splash.ExitFragment
import app.splash.FinishFragment
import app.splash.GuestBrowsingFragment
import app.splash.HomeFragment
import app.splash.PopFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class BackPressTest : AppTestBase() {
    /** Opens the screens in order, each on the back stack, then presses back. */
    private fun <A : FragmentActivity> back(host: Class<A>, vararg screens: Fragment): A {
        val activity = Robolectric.buildActivity(host).setup().get()
        // Adding without a container makes each screen a view-less fragment with its own
        // back-stack entry.
        screens.forEach { activity.supportFragmentManager.beginTransaction().add(it, null).addToBackStack(null).commit() }
        // Runs the pending commits before the press; the second idle runs whatever the press
        // queued.
        idle()
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        return activity
    }

    @Test
    fun theSplashLeavesThroughHandleBackPress() {
        // Launches with no active network.
        online(false)
        val activity = launch()
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun homeActivityNavigatesBackThenFinishes() {
        val home = back(HomeActivity::class.java, Fragment())
        // The single entry was popped and the activity stays open.
        assertEquals(0, home.supportFragmentManager.backStackEntryCount)
        assertFalse(home.isFinishing)
        home.onBackPressedDispatcher.onBackPressed()
        // With the stack empty, the next press finishes the activity.
        assertTrue(home.isFinishing)
    }

    @Test
    fun backStackExitAndFinishScreensCloseTheApp() {
        assertTrue(back(AuthActivity::class.java, BackStackFragment()).isFinishing)
        assertTrue(back(AuthActivity::class.java, ExitFragment()).isFinishing)
        assertTrue(back(HomeActivity::class.java, FinishFragment()).isFinishing)
    }

    @Test
    fun chatStepsBackInsideThenLeaves() {
        // A non-root chat holding one inner screen.
        val chat = ChatFragment().apply { isRootScreen = false; chatView!!.screens.add("thread") }
        val home = back(HomeActivity::class.java, Fragment(), chat)
        assertTrue(chat.chatView!!.screens.isEmpty())
        assertFalse(chat.isAdded)
        // Both entries remain, so the chat was removed rather than popped, after its inner screen
        // was dropped.
        assertEquals(2, home.supportFragmentManager.backStackEntryCount)
        val root = ChatFragment()
        // A root chat is popped instead, so two entries become one.
        assertEquals(1, back(HomeActivity::class.java, Fragment(), root).supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun popAndHomeScreensAreRemovedInHomeAndPoppedElsewhere() {
        val pop = PopFragment()
        // In HomeActivity the entry stays while the screen leaves; in AuthActivity the entry
        // itself is popped.
        assertEquals(1, back(HomeActivity::class.java, pop).supportFragmentManager.backStackEntryCount)
        assertFalse(pop.isAdded)
        assertEquals(0, back(AuthActivity::class.java, PopFragment()).supportFragmentManager.backStackEntryCount)
        val homeScreen = HomeFragment()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get().apply { selectTab(2) }
        // A single transaction makes a single entry holding a plain fragment and the home screen
        // together.
        home.supportFragmentManager.beginTransaction().add(Fragment(), null).addToBackStack(null).add(homeScreen, null).commit()
        idle()
        home.onBackPressedDispatcher.onBackPressed()
        idle()
        // Both terms are non-negative, so a sum of 0 means tab 0 and an empty stack.
        assertEquals(0, home.selectedTab + home.supportFragmentManager.backStackEntryCount)
        assertFalse(homeScreen.isAdded)
        assertEquals(0, back(AuthActivity::class.java, HomeFragment()).supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun guestBrowsingLeavesToHomeOnlyWhenAllowed() {
        // With no settings stored, back finishes the host.
        assertTrue(back(HomeActivity::class.java, GuestBrowsingFragment()).isFinishing)
        // Once guest browsing is allowed, back leaves the screen without finishing the host.
        APIData.getInstance().setSettingsData(settings("""{"general1": {"login_settings": {"guest_browsing_allowed_bool": 1}}}"""))
        val guest = GuestBrowsingFragment()
        val home = back(HomeActivity::class.java, guest)
        assertFalse(home.isFinishing || guest.isAdded)
    }
}
