/*
 * Builds AdminViewModel instances around the supplied AdminInterface when a ViewModelProvider
 * requests them.
 */
package utils

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import app.sap96.android.network.AdminInterface

import viewmodel.AdminViewModel

class AdminViewModelFactory(private val adminInterface: AdminInterface) : ViewModelProvider.Factory {
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        // Passes for AdminViewModel or any supertype of it; every other requested class reaches
        // the exception below.
        if (modelClass.isAssignableFrom(AdminViewModel::class.java)){
            @Suppress("UNCHECKED_CAST")
            return AdminViewModel(adminInterface) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
