/*
 * Shows activity_main, keeps its progress bar, and on a first start only places the splash screen
 * in R.id.container.
 */
package app.sap96.android

import android.os.Bundle
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import app.splash.SplashFragment

class MainActivity : FragmentActivity() {
    lateinit var progressbar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        progressbar = findViewById(R.id.progressbar)
        // On recreation the fragment manager restores the splash itself, so replacing it again
        // would build a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, SplashFragment()).commit()
        }
    }
}
