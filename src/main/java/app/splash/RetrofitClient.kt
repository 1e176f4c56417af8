/*
 * Builds a fresh Gson-converting Retrofit client on every call from API.BASE_URL as it stands at
 * that moment; Retrofit requires that URL to end in a slash.
 */
package app.splash

import app.sap96.android.network.API
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    fun <T> buildApi(type: Class<T>): T = Retrofit.Builder()
        .baseUrl(API.BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(type)
}
