/*
 * Gson models of the CMS settings; every field is nullable because absent JSON keys stay null, and
 * switches are Ints that callers compare with 1.
 */
package app.sap96.android.network.response.settingsResponse

data class SettingsResponse(
    val general1: General1?,
    val billing: Billing?,
    val userLogin: UserLogin?,
    val images: Map<String, String>?
)

data class General1(
    val default_language: String?,
    val enable_auto_translate: Int?,
    val enable_language_selection: Int?,
    val login_settings: LoginSettings?
)

data class LoginSettings(val guest_browsing_allowed_bool: Int?)

data class Billing(val subscription_add_ons: SubscriptionAddOns?)

data class SubscriptionAddOns(val language_support_feature: AddOn?)

data class AddOn(val status: Int?)

data class UserLogin(val enableLogin: Int?)
