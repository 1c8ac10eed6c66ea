/*
 * Renders one cell of the favorites grid. It looks up the product at the given index, reads that
 * product's cart quantity from the billing state, and hands FavoriteProductCard a set of actions,
 * each bound to this product and built from the shared handlers.
 */
package com.renbelio.operator.ui.screens.billing

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.renbelio.operator.data.model.ProductDto

class FavoriteItemContent(
    private val items: List<ProductDto>,
    private val state: BillingUiState,
    private val onAdd: (ProductDto) -> Unit,
    private val onDecrement: (ProductDto) -> Unit,
    private val onToggleFavorite: (ProductDto) -> Unit,
    private val onRequestPhoto: (ProductDto) -> Unit,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // The index must be within items, since an out-of-range index throws, so the grid's item
        // count has to match this list.
        val prod = items[index]
        // Callbacks are kept across recompositions until the handler or product changes
        FavoriteProductCard(
            product = prod,
            cartQty = state.getProductCartQty(prod.id),
            onAdd = remember(onAdd, prod) { AddToCartAction(onAdd, prod) },
            onAddAlternate = remember(onAdd, prod) { AddToCartAction(onAdd, prod) },
            onDecrement = remember(onDecrement, prod) { DecrementProductAction(onDecrement, prod) },
            onToggleFavorite = remember(onToggleFavorite, prod) { ToggleFavoriteAction(onToggleFavorite, prod) },
            onRequestPhoto = remember(onRequestPhoto, prod) { RequestPhotoAction(onRequestPhoto, prod) },
        )
    }
}
