/*
 * Names two kinds of left button for the title bar: BACK and MENU.
 */
package com.obvomex.baselibrary.titlebar

class AMSTitleBar {
    enum class LeftButtonType { BACK, MENU }
}
