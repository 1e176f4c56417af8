/*
 * Retrofit description of the CMS endpoints: settings and languages are suspend calls that return
 * parsed bodies or throw, while the bookmark calls return a Call the caller enqueues. Requests
 * send the master token in X-Master-Token.
 */
package app.sap96.android.network

import app.sap96.android.base.Language
import app.sap96.android.network.response.settingsResponse.SettingsResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

/** The CMS API. Without a master token, settings are the defaults. */
interface ApiInterface {
    /**
     * Retrofit leaves the header out when token is null.
     */
    @GET("settings")
    suspend fun getSettings(@Header("X-Master-Token") token: String?): SettingsResponse

    @GET("languages")
    suspend fun getLanguages(@Header("X-Master-Token") token: String): List<Language>

    @POST
    fun addBookmarks(
        @Url endpoint: String,
        @Header("Authorization") auth: String,
        @Header("X-Master-Token") token: String,
        @Body body: HashMap<String, Any>
    ): Call<ResponseBody>

    @HTTP(method = "DELETE", hasBody = true)
    fun removeBookmarks(
        @Url endpoint: String,
        @Header("Authorization") auth: String,
        @Header("X-Master-Token") token: String,
        @Body body: HashMap<String, Any>
    ): Call<ResponseBody>
}
