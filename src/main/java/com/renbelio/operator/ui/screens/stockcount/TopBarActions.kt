/*
 * Supplies two top-bar buttons: one hands scanning off to the caller's onOpenScanner, the other
 * sets the caller-owned showClearConfirm flag, which this code only ever sets to true.
 */
package com.renbelio.operator.ui.screens.stockcount

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState

/**
 * Top-bar actions: scanner trigger and clear-all (trash) button.
 */
@Composable
internal fun RowScope.TopBarActions(
    onOpenScanner: () -> Unit,
    state: State<StockCountUiState>,
    showClearConfirm: MutableState<Boolean>
) {
    IconButton(onClick = onOpenScanner) {
        Icon(Icons.Default.QrCode, "Scan barcode")
    }
    // Only ask for confirmation when there is something to clear
    IconButton(onClick = { if (state.value.items.isNotEmpty()) showClearConfirm.value = true }) {
        // The item check runs inside the click lambda at tap time. On an empty list a tap does
        // nothing, and item changes do not recompose this composable.
        Icon(Icons.Default.DeleteSweep, "Clear all")
    }
}
