/*
 * Draws the star for a product's favorite toggle, with its tint and label set by whether the
 * product is currently a favorite.
 */
package com.renbelio.operator.ui.screens.billing

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.renbelio.operator.ui.theme.SlateBorder

class FavoriteToggleIcon(
    private val isFav: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The star shape stays the same in both states; only the tint and the description change,
        // and the description names the action a tap will perform.
        Icon(
            imageVector = Icons.Default.Star,
            contentDescription = if (isFav) "Remove Favorite" else "Add Favorite",
            modifier = Modifier.size(22.dp),
            tint = if (isFav) Color(0xFFFBBF24) else SlateBorder,
        )
    }
}
