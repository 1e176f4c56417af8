/*
 * Back-press type 8 screen whose settingsResponse rereads the APIData settings on each access, so
 * it needs an attached fragment.
 */
package app.splash

import app.sap96.android.network.APIData
import app.sap96.android.network.response.settingsResponse.SettingsResponse

class GuestBrowsingFragment : ScreenFragment(8) {
    val settingsResponse: SettingsResponse?
        get() = APIData.getInstance().getSettingsData(requireContext())
}
