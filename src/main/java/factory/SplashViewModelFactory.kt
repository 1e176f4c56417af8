/*
 * Passes the CMS API, the database and the preferences to SplashViewModel. Every requested class
 * gets a SplashViewModel, so asking for another class fails with ClassCastException where the
 * result is used.
 */
package factory

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.sap96.android.base.AppDatabase
import app.sap96.android.network.ApiInterface
import viewmodel.SplashViewModel

class SplashViewModelFactory(
    private val api: ApiInterface,
    private val repository: AppDatabase,
    private val preferences: SharedPreferences
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SplashViewModel(api, repository, preferences) as T
}
