/*
 * Each object pairs one destination with a fixed route string that navigation matches to choose
 * the screen.
 */
package com.renbelio.operator.ui.navigation

/**
 * Sealed, so every destination is one of these eight objects.
 */
sealed class Screen(val route: String) {
    object Splash : Screen("splash")
    object Setup : Screen("setup")
    object Scanner : Screen("scanner")
    object Products : Screen("products")
    object Billing : Screen("billing")
    object RecentBills : Screen("recent_bills")
    object StockCount : Screen("stock_count")
    object BarcodeDesigner : Screen("barcode_designer")
}
