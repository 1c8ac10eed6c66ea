package com.renbelio.operator.ui.screens.products

import com.renbelio.operator.data.model.ProductDto

/** Default lazy-list contentType lambda: every item has no content type. */
object NullContentType : Function1<ProductDto, Nothing?> {
    /**
     * Every product shares the same null content type.
     */
    override fun invoke(product: ProductDto): Nothing? = null
}
