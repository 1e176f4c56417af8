/*
 * Receives the update flow's result and logs it with the fragment's class name unless it is
 * RESULT_OK, which needs no action.
 */
package app.splash

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import utils.AppLogger

class UpdateResultCallback(private val fragment: SplashFragment) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode != Activity.RESULT_OK) {
            AppLogger.log("Update flow ended with ${result.resultCode} in ${fragment.javaClass.simpleName}")
        }
    }
}
