/*
 * Stand-in for the CMS API, a MockWebServer dispatcher for the launcher and the tests. It serves
 * the settings, languages and users of stubs/cms.json: without a master token (X-Master-Token) the
 * default settings, with an app's token that app's data. It refuses (401) a master token or a user
 * (Authorization) it doesn't know, and keeps each user's bookmarks in memory.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

class CmsApiStub(file: File = File("stubs/cms.json")) : Dispatcher() {
    private val data = JsonParser.parseString(file.readText()).asJsonObject
    private val apps = data.getAsJsonObject("apps")

    /** Bookmarked post ids per user (the Authorization header). */
    val bookmarks = HashMap<String, MutableSet<String>>()

    init {
        apps.entrySet().forEach { (_, app) ->
            app.asJsonObject.getAsJsonObject("users")?.entrySet()?.forEach { (user, ids) ->
                bookmarks[user] = ids.asJsonArray.map { it.asString }.toMutableSet()
            }
        }
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val token = request.getHeader("X-Master-Token")
        val app = token?.let { apps.getAsJsonObject(it) ?: return status(401) }
        return when (request.path) {
            "/settings" -> json(app?.get("settings") ?: data["default"])
            "/languages" -> app?.get("languages")?.let { json(it) } ?: status(404)
            "/bookmarks" -> bookmark(request, app)
            else -> status(404)
        }
    }

    private fun bookmark(request: RecordedRequest, app: JsonObject?): MockResponse {
        val user = request.getHeader("Authorization")
        val saved = bookmarks[user]
        if (saved == null || app?.getAsJsonObject("users")?.has(user) != true) return status(401)
        val ids = JsonParser.parseString(request.body.readUtf8()).asJsonObject["post_ids"].asJsonArray.map { it.asString }
        if (request.method == "DELETE") saved.removeAll(ids.toSet()) else saved.addAll(ids)
        return json(Gson().toJsonTree(saved))
    }

    private fun json(body: JsonElement) = MockResponse().setBody(body.toString()).addHeader("Content-Type", "application/json")

    private fun status(code: Int) = MockResponse().setResponseCode(code)
}
