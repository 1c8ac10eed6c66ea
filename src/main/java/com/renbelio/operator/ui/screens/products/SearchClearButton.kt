/*
 * Shows a small close button only while the search query is non-empty. Tapping it sends an empty
 * query to the view model, and the button then disappears.
 */
package com.renbelio.operator.ui.screens.products

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.renbelio.operator.ui.theme.SlateTextSecondary

/** Clear-query IconButton — only composed when the query is non-empty. */
@Composable
internal fun SearchClearButton(
    viewModel: ProductsViewModel,
    state: State<ProductsUiState>,
) {
    // Reading state.value during composition makes the button appear or disappear whenever the
    // query changes.
    if (state.value.searchQuery.isNotEmpty()) {
        // Clearing goes through onSearchQueryChanged with an empty string, the same path that
        // updates the query while typing.
        IconButton(onClick = { viewModel.onSearchQueryChanged("") }) {
            Icon(Icons.Default.Close, "Clear", tint = SlateTextSecondary, modifier = Modifier.size(18.dp))
        }
    }
}
