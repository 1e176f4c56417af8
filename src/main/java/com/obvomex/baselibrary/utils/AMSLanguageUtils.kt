/*
 * Stand-in for the on-device translation service, which can't be had here: a "download" records
 * the language as downloaded, in memory, and reports success.
 */
package com.obvomex.baselibrary.utils

object AMSLanguageUtils {
    var sourceLanguage = "en"
        private set
    private val downloaded = HashSet<String>()

    fun setSourceLanguage(lang: String) {
        sourceLanguage = lang
    }

    fun isLanguageAlreadyDownloaded(lang: String, callback: (Boolean) -> Unit) = callback(lang in downloaded)

    fun downloadExplicitly(lang: String, callback: (Boolean) -> Unit) {
        downloaded.add(lang)
        callback(true)
    }
}
