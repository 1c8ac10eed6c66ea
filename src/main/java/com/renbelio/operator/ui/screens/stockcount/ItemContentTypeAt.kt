/*
 * Wraps a per-product content-type function as an index lookup that reads items[index] first.
 */
package com.renbelio.operator.ui.screens.stockcount

import com.renbelio.operator.data.model.ProductDto

private class ItemContentTypeAt(
    private val contentType: (ProductDto?) -> Any?,
    private val items: List<ProductDto>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
