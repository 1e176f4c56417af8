import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks
import app.sap96.android.MainActivity
import app.sap96.android.R
import java.net.InetAddress
import java.time.Duration
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.MockWebServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.CmsApiStub

/**
 * Starts the app the way its users meet it: the CMS API stand-in on the address the app is set to
 * (cms_api_url), then MainActivity, printing each screen it reaches until it settles.
 * Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun start() {
        val url = RuntimeEnvironment.getApplication().getString(R.string.cms_api_url).toHttpUrl()
        val server = MockWebServer().apply { dispatcher = CmsApiStub() }
        server.start(InetAddress.getByName(url.host), url.port)
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val activity = controller.get()
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) = println("Screen: ${f.javaClass.simpleName}")
        }, false)
        controller.start().postCreate(null).resume().visible()
        repeat(100) {
            shadowOf(activity).nextStartedActivity?.let { println("Screen: ${it.component!!.shortClassName}") }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        server.shutdown()
    }
}
