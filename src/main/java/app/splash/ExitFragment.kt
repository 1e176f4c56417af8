/*
 * Back-press type 7; tests expect a back press in AuthActivity to finish it.
 */
package app.splash

class ExitFragment : ScreenFragment(7)
