package com.renbelio.operator.ui.screens.products

import com.renbelio.operator.data.model.ProductDto

/**
 * items(key = ...) index-to-key adapter: looks up the item at the given index
 * and applies the key function to it.
 */
class ItemKeyLookup(
    private val key: Function1<ProductDto, Any>,
    private val items: List<ProductDto>,
) : Function1<Int, Any> {
    /**
     * The index must be within items. Lazy lists reject duplicate keys, so keys must be distinct.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
