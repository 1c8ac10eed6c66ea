/*
 * Renders the billing screen's summary card, showing the payable total with a rupee sign and two
 * decimals, then the item count and a customer label, all read from one BillingUiState.
 */
package com.renbelio.operator.ui.screens.billing

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renbelio.operator.ui.theme.IndigoPrimary
import java.util.Locale

/**
 * As a LazyItemScope extension it can only be called inside a lazy list item block, and since it
 * takes no Modifier the card always fills the row width.
 */
@Composable
internal fun LazyItemScope.CartSummaryCard(state: BillingUiState) {
    val summaryShape = RoundedCornerShape(14.dp)
    val summaryColors = CardDefaults.cardColors(containerColor = IndigoPrimary)
    Card(Modifier.fillMaxWidth(), shape = summaryShape, colors = summaryColors) {
        Column(Modifier.padding(18.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("TOTAL AMOUNT PAYABLE", color = Color(0xFFBAE6FD), fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            // Locale.US keeps a dot as the decimal separator on every device locale, so
            // finalAmount 1234.5 shows as "₹1234.50", with no grouping separators.
            Text("₹${String.format(Locale.US, "%.2f", state.finalAmount)}", color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Black)
            // toInt truncates, so a totalQuantity of 2.7 shows "2 Items". The walk-in flag takes
            // precedence over any customer name, and a blank name falls back to "Customer".
            Text(
                "${state.totalQuantity.toInt()} Items · ${if (state.isWalkIn) "Walk-in Customer" else state.customerName.ifBlank { "Customer" }}",
                color = Color(0xFFE0E7FF), fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
}
