/*
 * Lazily lists the current search results. It passes only each index, so SearchResultEntry reads
 * the product from the state itself.
 */
package com.renbelio.operator.ui.screens.billing

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal inline fun SearchResultsList(viewModel: BillingViewModel, state: State<BillingUiState>) {
    LazyColumn {
        items(state.value.searchResults.size) { index ->
            SearchResultEntry(index, viewModel, state)
        }
    }
}
