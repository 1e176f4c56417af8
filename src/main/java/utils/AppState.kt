/*
 * Holds one process-wide right-to-left flag that any code may set.
 */
package utils

object AppState {
    var isRtl = false
}
