/*
 * Binds one product to a decrement handler so a card can call it without arguments.
 */
package com.renbelio.operator.ui.screens.billing

import com.renbelio.operator.data.model.ProductDto

class DecrementProductAction(
    private val onDecrement: (ProductDto) -> Unit,
    private val product: ProductDto,
) : () -> Unit {
    override fun invoke() {
        onDecrement(product)
    }
}
