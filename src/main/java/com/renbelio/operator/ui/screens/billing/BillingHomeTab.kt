/*
 * Names the three tabs that BillingUiState.activeTab can select.
 */
package com.renbelio.operator.ui.screens.billing

enum class BillingHomeTab { FAVORITES, ALL_PRODUCTS, CART }
