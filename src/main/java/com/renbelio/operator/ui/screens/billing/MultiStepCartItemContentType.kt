package com.renbelio.operator.ui.screens.billing

import com.renbelio.operator.data.model.CartItem

/**
 * Content type for each cart row; every row shares the same (null) type.
 */
internal class MultiStepCartItemContentType(
    private val items: List<CartItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing throws for an out-of-range index, even though every row returns null.
        items[index]
        return null
    }
}
