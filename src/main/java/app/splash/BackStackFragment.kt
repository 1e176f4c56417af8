/*
 * Back-press type 2; tests expect a back press in AuthActivity to finish it.
 */
package app.splash

class BackStackFragment : ScreenFragment(2)
