/*
 * Draws an error banner row with a red-tinted warning icon, the message text and a close button
 * wired to the view model's dismissMessage. The row is padded 12dp and centers its children
 * vertically.
 */
package com.renbelio.operator.ui.screens.products

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renbelio.operator.ui.theme.RoseDanger

/** Error banner Row shown inside the error Card. */
@Composable
internal fun ColumnScope.ErrorMessageRow(
    err: String,
    viewModel: ProductsViewModel,
) {
    Row(
        modifier = Modifier.padding(12.dp),
        verticalAlignment = Alignment.Companion.CenterVertically,
    ) {
        // Passing null as the content description marks the icon as decorative.
        Icon(Icons.Default.ErrorOutline, null, tint = RoseDanger)
        Spacer(Modifier.width(8.dp))
        // Weight 1f gives the text all the width left over by the icon, spacer and button, which
        // keeps the close button at the row's end.
        Text(
            text = err,
            color = RoseDanger,
            fontSize = 13.sp,
            modifier = Modifier.weight(1f),
        )
        // The method reference calls dismissMessage directly, and the 24dp button holds a 14dp
        // icon described as Dismiss.
        IconButton(onClick = viewModel::dismissMessage, Modifier.size(24.dp)) {
            Icon(Icons.Default.Close, "Dismiss", tint = RoseDanger, modifier = Modifier.size(14.dp))
        }
    }
}
