/*
 * Writes debug log lines under the SAP96 tag, each prefixed with the environment in brackets, and
 * reports connectivity through CommonUtils.
 */
package utils

import android.content.Context
import android.util.Log
import com.obvomex.baselibrary.utils.CommonUtils

object AppLogger {
    const val TAG = "SAP96"
    var environment = ""
        private set

    fun log(message: String) {
        Log.d(TAG, "[$environment] $message")
    }

    fun setEnvironment(env: String) {
        environment = env
    }

    fun isOnline(context: Context) = CommonUtils.checkForInternet(context)
}
