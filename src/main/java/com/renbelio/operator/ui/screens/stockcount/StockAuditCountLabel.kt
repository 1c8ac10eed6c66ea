/*
 * Shows a row's counted stock as a bold indigo number with one decimal place. Locale.US keeps the
 * decimal separator a dot on every device, and %.1f rounds, so 3.0 shows as "3.0" and 2.46 as
 * "2.5".
 */
package com.renbelio.operator.ui.screens.stockcount

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renbelio.operator.data.model.StockCountItem
import com.renbelio.operator.ui.theme.IndigoPrimary

import java.util.Locale

@Composable
internal fun StockAuditCountLabel(item: StockCountItem) {
    Text(
        text = String.format(Locale.US, "%.1f", item.countedStock),
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
        color = IndigoPrimary,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold
    )
}
