/*
 * Callbacks that a profile screen passes to its host: opening other screens, the account actions,
 * and left-button clicks on the title bar.
 */
package com.obvomex.baselibrary.profile

import com.obvomex.baselibrary.titlebar.AMSTitleBar

interface AMSProfileListener {
    fun editProfile()
    fun openOrdersScreen()
    fun openBookmark()
    fun openWishlistScreen()
    fun openChatScreen()
    fun openLoginScreen()
    fun openAddressScreen()
    fun openSettingsScreen()
    fun openChangePasswordScreen()
    /**
     * Logout and account deletion report success through the passed callback rather than a return
     * value.
     */
    fun logout(onLogoutSuccess: () -> Unit)
    fun deleteAccount(onDeleteSuccess: () -> Unit)
    fun onTitleBarLeftButtonClick(buttonType: AMSTitleBar.LeftButtonType)
}
