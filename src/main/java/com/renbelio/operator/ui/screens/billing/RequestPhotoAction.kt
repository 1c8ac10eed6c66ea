/*
 * Binds one product to a photo request handler so a card can call it without arguments.
 */
package com.renbelio.operator.ui.screens.billing

import com.renbelio.operator.data.model.ProductDto

class RequestPhotoAction(
    private val onRequestPhoto: (ProductDto) -> Unit,
    private val product: ProductDto,
) : () -> Unit {
    override fun invoke() {
        onRequestPhoto(product)
    }
}
