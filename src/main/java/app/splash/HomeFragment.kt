/*
 * Back-press type 6; tests expect back to reset HomeActivity's tab and stack, or to pop elsewhere.
 */
package app.splash

class HomeFragment : ScreenFragment(6)
