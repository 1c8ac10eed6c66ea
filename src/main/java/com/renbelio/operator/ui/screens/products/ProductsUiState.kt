/*
 * Holds the data for the products screen: full and filtered product lists, search text, loading
 * and sync flags, edit dialog, messages and app mode.
 */
package com.renbelio.operator.ui.screens.products

import com.renbelio.operator.data.local.AppMode
import com.renbelio.operator.data.model.ProductDto

/**
 * Defaults describe an idle, empty screen in STANDALONE mode.
 */
data class ProductsUiState(
    val products: List<ProductDto> = emptyList(),
    val filteredProducts: List<ProductDto> = emptyList(),
    val searchQuery: String = "",
    val isLoading: Boolean = false,
    val isSyncing: Boolean = false,
    val editingProduct: ProductDto? = null,
    val showDialog: Boolean = false,
    val errorMessage: String? = null,
    val successMessage: String? = null,
    val appMode: AppMode = AppMode.STANDALONE
)
