/*
 * Draws the inside of the save button from the shared stock-count UI state: a white spinner while
 * isSubmitting is true, otherwise a check icon, a 6 dp gap and a white label. Being a RowScope
 * extension, it must be called inside a Row that places these children horizontally.
 */
package com.renbelio.operator.ui.screens.stockcount

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Content of the "Save Audit" button: submitting spinner or icon + label.
 */
@Composable
internal fun RowScope.SaveAuditContent(
    state: State<StockCountUiState>
) {
    if (state.value.isSubmitting) {
        CircularProgressIndicator(
            modifier    = Modifier.size(18.dp),
            color       = Color.White,
            strokeWidth = 2.dp
        )
    } else {
        Icon(Icons.Default.CheckCircle, null, Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        // The label shows the current item count, so three items give "Save Audit (3)". It is read
        // during composition, so it updates as items are added or removed.
        Text(
            "Save Audit (${state.value.items.size})",
            fontSize   = 13.sp,
            fontWeight = FontWeight.Bold,
            color      = Color.White
        )
    }
}
