/*
 * Back-press type 4; tests expect a back press in HomeActivity to finish it.
 */
package app.splash

class FinishFragment : ScreenFragment(4)
