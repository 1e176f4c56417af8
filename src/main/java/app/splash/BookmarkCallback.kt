/*
 * Retrofit callback that saves the pending bookmark map after a successful request and otherwise
 * only logs, leaving the ids for a later attempt.
 */
package app.splash

import app.sap96.android.network.APIData
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import utils.AppLogger

/** Settles one bookmark request (type 0 add, 1 remove): on success its ids leave the pending list. */
class BookmarkCallback(
    private val ids: List<String>,
    private val bookmarkList: HashMap<String, Boolean>,
    fragment: SplashFragment,
    private val type: Int
) : Callback<ResponseBody> {
    /**
     * Taken at construction, so the fragment must be attached then; later replies need no
     * fragment.
     */
    private val context = fragment.requireContext().applicationContext

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (!response.isSuccessful) return onFailure(call, Exception("HTTP ${response.code()}"))
        // Example: with pending {a: true, b: false}, a successful add for [a] saves {b: false}.
        // Locking keeps callbacks that share the map from interleaving removal and saving.
        synchronized(bookmarkList) {
            ids.forEach { bookmarkList.remove(it) }
            APIData.getInstance().setBookmarkList(context, bookmarkList)
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        AppLogger.log("Bookmark ${if (type == 0) "add" else "remove"} failed, kept pending: ${t.message}")
    }
}
