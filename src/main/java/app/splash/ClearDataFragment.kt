/*
 * Fragment that, once created, deletes all rows from the app database in a coroutine on the IO
 * dispatcher tied to its lifecycle.
 */
package app.splash

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Empties the local data when it opens. */
class ClearDataFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch(Dispatchers.IO) { clearTables(this@ClearDataFragment) }
    }
}
