/*
 * Adapts a cart list into a lazy-list item lambda: for each index it reads that row, builds
 * quantity-change and remove handlers bound to the view model and index, and passes all three to
 * CartItemCard.
 */
package com.renbelio.operator.ui.screens.billing

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.renbelio.operator.data.model.CartItem

/**
 * Renders one cart row as a [CartItemCard].
 */
internal class MultiStepCartItemContent(
    private val items: List<CartItem>,
    private val viewModel: BillingViewModel
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so the lazy list's item count must match this list.
        val item = items[index]
        // Handlers are remembered per view model and row index.
        val onQuantityChange = remember(viewModel, index) { CartItemChangeHandler(viewModel, index) }
        val onRemove = remember(viewModel, index) { CartItemRemoveHandler(viewModel, index) }
        CartItemCard(item, onQuantityChange, onRemove)
    }
}
