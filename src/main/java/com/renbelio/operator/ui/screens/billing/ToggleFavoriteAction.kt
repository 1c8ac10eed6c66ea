/*
 * Binds one product to a favorite toggle handler so a card can call it without arguments.
 */
package com.renbelio.operator.ui.screens.billing

import com.renbelio.operator.data.model.ProductDto

class ToggleFavoriteAction(
    private val onToggleFavorite: (ProductDto) -> Unit,
    private val product: ProductDto,
) : () -> Unit {
    override fun invoke() {
        onToggleFavorite(product)
    }
}
