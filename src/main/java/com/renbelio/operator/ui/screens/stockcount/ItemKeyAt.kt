/*
 * Wraps a per-product key function as an index lookup that applies it to items[index].
 */
package com.renbelio.operator.ui.screens.stockcount

import com.renbelio.operator.data.model.ProductDto

private class ItemKeyAt(
    private val key: (ProductDto) -> Any?,
    private val items: List<ProductDto>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
