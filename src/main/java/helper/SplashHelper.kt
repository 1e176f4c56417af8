/*
 * Walks the widget list with one recursive call per index, logs each name while the splash counts
 * as attached, and calls navigateIfAttached once past the end.
 */
package helper

import android.content.Context
import app.sap96.android.network.response.settingsResponse.SettingsResponse
import app.splash.Settings
import utils.AppLogger

class SplashHelper {
    /** Works through the widgets from index while the splash is attached, then navigates. */
    fun processSettingsRecursively(
        index: Int,
        widgetList: ArrayList<Settings.Widget>?,
        settingsResponse: SettingsResponse?,
        isAdded: Boolean,
        isDetached: Boolean,
        requireContext: () -> Context,
        navigateIfAttached: () -> Unit
    ) {
        val widgets = widgetList ?: arrayListOf()
        // Example: two widgets from index 0 log both names, then index 2 reaches the size and
        // navigates; a null list navigates at once.
        if (index >= widgets.size) return navigateIfAttached()
        // isAdded and isDetached keep the values given at the first call on every step.
        if (isAdded && !isDetached) AppLogger.log("Widget ready: ${widgets[index].name}")
        processSettingsRecursively(
            index + 1, widgetList, settingsResponse, isAdded, isDetached, requireContext, navigateIfAttached
        )
    }
}
