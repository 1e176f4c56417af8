/*
 * Only holds Widget, a named item that SplashHelper steps through.
 */
package app.splash

class Settings {
    data class Widget(val name: String)
}
