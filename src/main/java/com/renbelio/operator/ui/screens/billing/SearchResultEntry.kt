/*
 * Draws the result row at one index, with the quantity of that product already in the cart,
 * followed by a divider. Tapping the row adds the product and clears the search query.
 */
package com.renbelio.operator.ui.screens.billing

import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.renbelio.operator.data.model.ProductDto
import com.renbelio.operator.ui.theme.SlateBorder

@Composable
internal fun SearchResultEntry(index: Int, viewModel: BillingViewModel, state: State<BillingUiState>) {
    // The index must be inside searchResults. SearchResultsList only passes indices from 0 to size
    // minus 1 of this same list.
    val product: ProductDto = state.value.searchResults[index]
    val cartQty: Double = state.value.getProductCartQty(product.id)
    SearchResultItem(
        product = product,
        cartQty = cartQty,
        onClick = {
            // Adding a product clears the search so the results list closes.
            viewModel.addProductToCart(product)
            viewModel.onSearchQueryChanged("")
        }
    )

    HorizontalDivider(color = SlateBorder)
}
