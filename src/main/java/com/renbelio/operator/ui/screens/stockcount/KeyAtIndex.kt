package com.renbelio.operator.ui.screens.stockcount

import com.renbelio.operator.data.model.StockCountItem

/** LazyList `key` callback: resolves the key of the item at the given index. */
internal class KeyAtIndex(
    private val key: (StockCountItem) -> Any,
    private val items: List<StockCountItem>,
) : (Int) -> Any {
    /**
     * The index must be within items, and keys must be unique across the list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
