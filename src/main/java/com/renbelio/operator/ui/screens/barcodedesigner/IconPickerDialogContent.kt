/*
 * Shows a dialog body with a bold title and a close button, then a scrolling list of built-in
 * ornaments. Tapping an entry passes its id to onSelectIcon, and the close button calls onDismiss.
 * The content never closes itself, so the caller decides what happens after either callback.
 */
package com.renbelio.operator.ui.screens.barcodedesigner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Icon picker dialog content — list of available built-in clipart/ornaments.
 *
 * @param onSelectIcon  Called with the selected iconId when user picks one.
 * @param onDismiss     Called when user cancels.
 */
@Composable
internal fun IconPickerDialogContent(
    onSelectIcon: (iconId: String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Each pair holds the id passed back on selection, then the label shown to the user. The list
    // order is the display order.
    val availableIcons = listOf(
        "saree_lady" to "Saree Silhouette",
        "sale_badge" to "SALE Rosette",
        "corner_tl" to "Top-Left Flourish",
        "corner_tr" to "Top-Right Flourish",
        "corner_bl" to "Bottom-Left Flourish",
        "corner_br" to "Bottom-Right Flourish",
        "star" to "Star Emblem",
        "scissors" to "Cut Line Scissors",
    )

    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Header
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "Choose Clipart / Ornament",
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp,
            )
            // SpaceBetween on the full-width row puts the title at the start and this button at
            // the end.
            IconButton(onClick = onDismiss) {
                // The content description gives screen readers a name for the icon-only button.
                Icon(Icons.Default.Close, contentDescription = "Close")
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // List of icons
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each pair is destructured into its id and its label. No key is given, so rows are
            // identified by their position in the list.
            items(availableIcons) { (iconId, label) ->
                TextButton(
                    onClick = { onSelectIcon(iconId) },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // Only the label is rendered. The id stays hidden and reaches the caller only
                    // through the click.
                    Text(label)
                }
            }
        }
    }
}
