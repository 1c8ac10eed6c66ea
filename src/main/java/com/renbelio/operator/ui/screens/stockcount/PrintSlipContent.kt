/*
 * Draws the inside of the print button from the shared stock-count UI state: a spinner while
 * isPrinting is true, otherwise an icon, a 6 dp gap and a bold label. As a RowScope extension, it
 * can only be called inside a Row, which lays these children out side by side.
 */
package com.renbelio.operator.ui.screens.stockcount

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Content of the "Print Slip" button: printing spinner or icon + label.
 */
@Composable
internal fun RowScope.PrintSlipContent(
    state: State<StockCountUiState>
) {
    // Reading state.value during composition subscribes this composable, so it recomposes and
    // swaps content whenever the flag flips.
    if (state.value.isPrinting) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            strokeWidth = 2.dp
        )
    } else {
        // A null description keeps the icon out of accessibility, since the label beside it
        // already names the action.
        Icon(Icons.Default.Print, null, Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text(
            "Print Slip",
            fontSize   = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
