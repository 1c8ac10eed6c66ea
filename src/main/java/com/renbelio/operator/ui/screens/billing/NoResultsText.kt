/*
 * Shows one padded line telling the operator that no product matches the current search query. The
 * query is quoted from the shared billing state each time this recomposes.
 */
package com.renbelio.operator.ui.screens.billing

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renbelio.operator.ui.theme.SlateTextSecondary

@Composable
internal inline fun NoResultsText(state: State<BillingUiState>) {
    Text(
        text = "No products matching '${state.value.searchQuery}'",
        color = SlateTextSecondary,
        fontSize = 13.sp,
        modifier = Modifier.padding(12.dp)
    )
}
