/*
 * Keeps an AdminInterface in a ViewModel, so it survives configuration changes.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import app.sap96.android.network.AdminInterface

class AdminViewModel(val adminInterface: AdminInterface) : ViewModel()
