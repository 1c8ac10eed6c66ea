/*
 * Renders a read-only card that summarises the bill held in BillingUiState: gross total, an
 * optional discount, combined GST, round-off and, below a divider, the net payable amount. Every
 * figure is read straight from the state and only formatted here. The two GST parts are the only
 * values added together, so the rows agree with each other only if the state keeps them
 * consistent.
 */
package com.renbelio.operator.ui.screens.billing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renbelio.operator.ui.theme.SlateSurface
import com.renbelio.operator.ui.theme.SlateTextSecondary
import java.util.Locale

@Composable
internal fun BillBreakdownItem(state: BillingUiState) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = SlateSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text("BILL BREAKDOWN", color = SlateTextSecondary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            // Locale.US keeps a dot as the decimal separator and two decimal places on any device
            // locale, so 1234.5 shows as ₹1234.50.
            BreakdownRow("Gross Total", "₹${"%.2f".format(Locale.US, state.grossAmount)}")
            // The discount row is shown only for a positive amount, so a zero discount hides it.
            if (state.discountAmount > 0) {
                BreakdownRow("Discount", "-₹${"%.2f".format(Locale.US, state.discountAmount)}")
            }
            // CGST and SGST are added before formatting, so 9.0 + 9.0 shows as ₹18.00.
            BreakdownRow(
                "Taxes (GST)",
                "₹${"%.2f".format(Locale.US, state.cgstAmount + state.sgstAmount)}",
            )
            BreakdownRow("Round Off", "₹${"%.2f".format(Locale.US, state.roundOff)}")
            HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
            // Net payable shows finalAmount as stored and is not recomputed from the rows above.
            BreakdownRow("Net Payable", "₹${"%.2f".format(Locale.US, state.finalAmount)}", isBold = true)
        }
    }
}
