/*
 * Label for the pay button, declared on RowScope so it can only be placed inside a Row scope.
 */
package com.renbelio.operator.ui.screens.billing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.PayButtonLabel(state: BillingUiState) {
    Text(
        text = "PROCEED TO PAY (₹${state.finalAmount.toInt()}) ▸",
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
    )
}
