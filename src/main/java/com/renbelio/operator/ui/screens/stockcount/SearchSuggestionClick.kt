/*
 * Click handler for one search suggestion: it adds its product to the audit through the view
 * model, then clears focus.
 */
package com.renbelio.operator.ui.screens.stockcount

import androidx.compose.ui.focus.FocusManager
import com.renbelio.operator.data.model.ProductDto

internal class SearchSuggestionClick(
    private val viewModel: StockCountViewModel,
    private val product: ProductDto,
    private val focusManager: FocusManager
) : () -> Unit {
    override fun invoke() {
        viewModel.addProductToAudit(product)
        focusManager.clearFocus()
    }
}
