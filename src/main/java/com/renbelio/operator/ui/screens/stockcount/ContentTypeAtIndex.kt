package com.renbelio.operator.ui.screens.stockcount

import com.renbelio.operator.data.model.StockCountItem

/** LazyList `contentType` callback: resolves the content type of the item at the given index. */
internal class ContentTypeAtIndex(
    private val contentType: (StockCountItem) -> Any?,
    private val items: List<StockCountItem>,
) : (Int) -> Any? {
    /**
     * Index into the same list whose size was given as the item count, or indices will not line
     * up.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
