/*
 * Renders the product search results as a scrolling list capped in height, giving each product a
 * suggestion row whose add action is a SearchSuggestionClick built from the view model, that
 * product and the focus manager.
 */
package com.renbelio.operator.ui.screens.stockcount

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.unit.dp
import com.renbelio.operator.ui.theme.SlateBorder

/** Lists the product search suggestions, each followed by a divider. */
internal class SearchResultsContent(
    private val state: State<StockCountUiState>,
    private val viewModel: StockCountViewModel,
    private val focusManager: FocusManager,
) {
    @Composable
    operator fun invoke() {
        // Caps the list at 200.dp tall, so longer result sets scroll inside it.
        LazyColumn(modifier = Modifier.heightIn(max = 200.dp)) {
            // Reading state.value during composition makes the list recompose when the results
            // change.
            items(state.value.searchResults) { product ->
                SearchSuggestionRow(
                    product = product,
                    onAdd = SearchSuggestionClick(viewModel, product, focusManager),
                )
                Divider(color = SlateBorder)
            }
        }
    }
}
