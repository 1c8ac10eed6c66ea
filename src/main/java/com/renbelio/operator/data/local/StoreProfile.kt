/*
 * Immutable shop details; every field has a default, so StoreProfile() needs no arguments.
 */
package com.renbelio.operator.data.local

/**
 * Only gstin defaults to an empty string.
 */
data class StoreProfile(
    val shopName: String = "My Retail Store",
    val address: String = "Main Market Road",
    val phone: String = "9876543210",
    val gstin: String = "",
    val headerText: String = "RenbeLio Mobile Billing",
    val footerText: String = "Thank you! Visit again."
)
