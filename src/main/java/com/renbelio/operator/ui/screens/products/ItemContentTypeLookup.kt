/*
 * Turns a per-product content-type function into an index-based one by looking the product up in a
 * captured list.
 */
package com.renbelio.operator.ui.screens.products

import com.renbelio.operator.data.model.ProductDto

/** items(contentType = ...) index-to-content-type adapter. */
class ItemContentTypeLookup(
    private val contentType: Function1<ProductDto, Any?>,
    private val items: List<ProductDto>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
