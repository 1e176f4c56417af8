/*
 * Back-press type 5; tests expect back to remove it in HomeActivity, or to pop elsewhere.
 */
package app.splash

class PopFragment : ScreenFragment(5)
