/*
 * Draws a receipt icon, a narrow gap, and bold text showing today's bill count from the shared
 * BillingUiState. Because state.value is read during composition, the label recomposes whenever a
 * new state value is published.
 */
package com.renbelio.operator.ui.screens.billing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class BillingBillsLabelContent(
    private val state: State<BillingUiState>,
) {

    @Composable
    operator fun invoke(
        rowScope: RowScope,
    ) {
        // A null content description makes accessibility services skip the icon and read only the
        // text beside it.
        Icon(
            imageVector = Icons.Default.Receipt,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
        )
        Spacer(modifier = Modifier.width(2.dp))
        // The count is joined into the text, so a todayBillCount of 4 shows "Bills (4)".
        Text(
            text = "Bills (" + state.value.todayBillCount + ")",
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
