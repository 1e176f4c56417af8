package app.sap96.android.network

/** The admin API; AdminViewModel has no calls yet. */
interface AdminInterface
