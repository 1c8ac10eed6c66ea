/*
 * Header row for the cart list, with the item count on the left and a Clear All button pushed to
 * the right by SpaceBetween.
 */
package com.renbelio.operator.ui.screens.billing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun CartItemsHeader(state: BillingUiState, viewModel: BillingViewModel) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The count is the number of cart entries, not the sum of their quantities, so two lines
        // of 3.5 each show 2.
        Text("Items in Bill (${state.cart.size})", fontSize = 13.sp, fontWeight = FontWeight.Bold)
        // The tap goes straight to clearCart, with no confirmation step in this composable.
        TextButton(onClick = viewModel::clearCart) {
            Text("Clear All", fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
    }
}
