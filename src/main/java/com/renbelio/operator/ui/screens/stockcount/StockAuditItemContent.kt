/*
 * Draws the audit card for one stock count item chosen by lazy-list index, wiring its count, edit
 * and remove actions to the view model.
 */
package com.renbelio.operator.ui.screens.stockcount

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.renbelio.operator.data.model.StockCountItem

/** LazyList item content: shows the audit card for the item at the given index. */
internal class StockAuditItemContent(
    private val items: List<StockCountItem>,
    private val viewModel: StockCountViewModel,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // items[index] throws if the index is out of range, so the list's item count must come
        // from this same list.
        val item = items[index]
        StockAuditItemCard(
            item = item,
            onIncrement = { viewModel.incrementCount(item.product.id) },
            onDecrement = { viewModel.decrementCount(item.product.id) },
            onEdit = { viewModel.openEditItemDialog(item) },
            onRemove = { viewModel.removeItem(item.product.id) },
        )
    }
}
