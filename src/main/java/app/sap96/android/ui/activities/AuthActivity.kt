package app.sap96.android.ui.activities

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.sap96.android.R

/** Where the splash sends users who must log in. */
class AuthActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.login) })
    }
}
