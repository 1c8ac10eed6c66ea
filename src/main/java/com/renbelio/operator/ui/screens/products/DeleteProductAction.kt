/*
 * Stores its product in a caller-owned nullable state when invoked, so anything reading that state
 * sees which product is pending deletion.
 */
package com.renbelio.operator.ui.screens.products

import androidx.compose.runtime.MutableState

import com.renbelio.operator.data.model.ProductDto

/** Delete-product action — captures the product into productToDelete state. */
internal class DeleteProductAction(
    private val product: ProductDto,
    private val productToDelete: MutableState<ProductDto?>,
) : Function0<Unit> {
    override fun invoke() {
        productToDelete.value = product
    }
}
