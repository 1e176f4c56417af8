/*
 * Returns the settings APIData holds in memory, null until they are loaded or parsed, and reports
 * whether an active network is connected.
 */
package com.obvomex.baselibrary.utils

import android.content.Context
import android.net.ConnectivityManager
import app.sap96.android.network.APIData

object CommonUtils {
    fun getSettingsData() = APIData.getInstance().settings

    @Suppress("DEPRECATION")
    fun checkForInternet(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}
