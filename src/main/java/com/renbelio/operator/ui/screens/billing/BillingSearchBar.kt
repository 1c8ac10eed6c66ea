/*
 * Draws the billing screen's search row: a text field bound to the shared billing state, and a
 * scanner button beside it. Each keystroke, and the clear button, go through
 * viewModel.onSearchQueryChanged. The field always shows whatever query the state holds. The
 * scanner button only forwards the tap to the caller's onOpenScanner.
 */
package com.renbelio.operator.ui.screens.billing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renbelio.operator.ui.theme.IndigoPrimary
import com.renbelio.operator.ui.theme.SlateBorder
import com.renbelio.operator.ui.theme.SlateTextSecondary

/**
 * Declared on ColumnScope, so it can only be called inside a Column. onOpenScanner must be
 * noinline because it is passed on as a value to FilledIconButton, and an inlined lambda cannot be
 * stored or passed like that.
 */
@Composable
internal inline fun ColumnScope.BillingSearchBar(viewModel: BillingViewModel, state: State<BillingUiState>, noinline onOpenScanner: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The field's text comes from state.value.searchQuery, not from local state. If
        // onSearchQueryChanged does not update the state, the typed text will not show.
        // Modifier.weight(1f) lets the field fill the row's width left over after the 48dp button
        // and the 8dp gap.
        OutlinedTextField(
            value = state.value.searchQuery,
            onValueChange = { viewModel.onSearchQueryChanged(it) },
            placeholder = { Text(text = "Search products / scan barcode", fontSize = 13.sp) },
            leadingIcon = {
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = null,
                    tint = SlateTextSecondary
                )
            },
            trailingIcon = {
                if (state.value.searchQuery.isNotEmpty()) {
                    // The clear button is only shown while the query is non-empty. It sends an
                    // empty string through the same handler as typing, so the view model handles
                    // clearing like any other edit.
                    IconButton(onClick = { viewModel.onSearchQueryChanged("") }) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "Clear",
                            tint = SlateTextSecondary
                        )
                    }
                }
            },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = Color(0xFFF8FAFC),
                unfocusedContainerColor = Color(0xFFF8FAFC),
                focusedBorderColor = IndigoPrimary,
                unfocusedBorderColor = SlateBorder
            ),
            modifier = Modifier.weight(1f)
        )

        // A fixed 48dp square that is not weighted, so the text field shrinks and grows around it.
        FilledIconButton(
            onClick = onOpenScanner,
            shape = RoundedCornerShape(12.dp),
            colors = IconButtonDefaults.filledIconButtonColors(
                containerColor = IndigoPrimary
            ),
            modifier = Modifier.size(48.dp)
        ) {
            Icon(
                imageVector = Icons.Default.QrCodeScanner,
                contentDescription = "Scan Barcode",
                tint = Color.White
            )
        }
    }
}
