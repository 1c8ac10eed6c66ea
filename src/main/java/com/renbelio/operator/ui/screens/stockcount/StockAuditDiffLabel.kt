/*
 * Turns a count difference into a short status word with the signed amount, drawn in whatever
 * color the caller picks for that status.
 */
package com.renbelio.operator.ui.screens.stockcount

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.util.Locale

@Composable
internal fun StockAuditDiffLabel(diff: Double, statusColor: Color) {
    // Only an exact 0.0 reads as MATCHED; a positive value gets an explicit plus, e.g. 2.0 gives
    // "SURPLUS (+2.0)", while a negative value keeps the minus from formatting, e.g. -1.5 gives
    // "SHORTAGE (-1.5)".
    val statusLabel = if (diff == 0.0) "MATCHED (Accurate)" else if (diff > 0.0) "SURPLUS (+${String.format(Locale.US, "%.1f", diff)})" else "SHORTAGE (${String.format(Locale.US, "%.1f", diff)})"

    Text(
        text = statusLabel,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = statusColor,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}
