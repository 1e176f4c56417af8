/*
 * Keeps one app-wide right-to-left flag that anyone can read but only setRTL can change.
 */
package com.obvomex.baselibrary.utils

object AMSColorUtils {
    var isRTL = false
        private set

    fun setRTL(flag: Boolean) {
        isRTL = flag
    }
}
