/*
 * Holds one immutable snapshot of the billing screen: operator info, connection state, cart,
 * customer, product lists and progress flags, with defaults for a walk-in cash sale. Totals are
 * not stored but recomputed from the cart on every read, so copying with a new cart updates them
 * all.
 */
package com.renbelio.operator.ui.screens.billing

import com.renbelio.operator.data.local.AppMode
import com.renbelio.operator.data.local.ConnectionHealth
import com.renbelio.operator.data.model.CartItem
import com.renbelio.operator.data.model.CreateOperatorBillResponse
import com.renbelio.operator.data.model.OperatorInfoDto
import com.renbelio.operator.data.model.ProductDto
import kotlin.math.roundToInt

data class BillingUiState(
    val info: OperatorInfoDto? = null,
    val isOnline: Boolean = true,
    val appMode: AppMode = AppMode.STANDALONE,
    val connectionHealth: ConnectionHealth = ConnectionHealth.UNKNOWN,
    val pcIsSourceOfTruth: Boolean = false,
    val cart: List<CartItem> = emptyList(),
    val isWalkIn: Boolean = true,
    val customerMobile: String = "",
    val customerName: String = "",
    val customerId: Int = 0,
    val paymentMode: String = "CASH",
    val searchQuery: String = "",
    val searchResults: List<ProductDto> = emptyList(),
    val storeProducts: List<ProductDto> = emptyList(),
    val favoriteProducts: List<ProductDto> = emptyList(),
    val activeTab: BillingHomeTab = BillingHomeTab.FAVORITES,
    val showFavoritesManager: Boolean = false,
    val isSearching: Boolean = false,
    val isLoadingProducts: Boolean = false,
    val isSubmitting: Boolean = false,
    val isPrinting: Boolean = false,
    val createdBill: CreateOperatorBillResponse? = null,
    val errorMessage: String? = null,
    val todayBillCount: Int = 0
) {
    /**
     * True only when all three hold: PC-connected mode, the PC owns the data, and health reads
     * OFFLINE; standalone mode is never effectively offline.
     */
    val isEffectivelyOffline: Boolean get() =
        appMode == AppMode.CONNECTED_PC && pcIsSourceOfTruth &&
        connectionHealth == ConnectionHealth.OFFLINE
    val totalQuantity get() = cart.sumOf { it.quantity }
    val grossAmount get() = cart.sumOf { it.grossAmount }
    val discountAmount get() = cart.sumOf { it.discountAmount }
    val cgstAmount get() = cart.sumOf { it.cgstAmount }
    val sgstAmount get() = cart.sumOf { it.sgstAmount }
    /**
     * Discount comes off gross before tax and is floored at zero, so gross 100 with discount 120
     * yields 0 plus tax.
     */
    val subtotalWithTax get() = (grossAmount - discountAmount).coerceAtLeast(0.0) + cgstAmount + sgstAmount
    /**
     * Rounds to the nearest whole unit, e.g. 104.6 becomes 105.0.
     */
    val finalAmount get() = subtotalWithTax.roundToInt().toDouble()
    /**
     * Signed: 104.6 gives +0.4, while 104.3 gives −0.3.
     */
    val roundOff get() = finalAmount - subtotalWithTax
    /**
     * Uses the first matching item; 0.0 when the product is absent.
     */
    fun getProductCartQty(productId: Int) = cart.find { it.product.id == productId }?.quantity ?: 0.0
}
