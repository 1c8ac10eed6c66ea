/*
 * Draws the inner row of a segmented tab button, filling the button with 6dp side padding and
 * centring its children both ways. The caller supplies the text, selection state and badge colour;
 * this class only lays them out and picks styles from the selected flag, holding no state of its
 * own.
 */
package com.renbelio.operator.ui.screens.billing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Content of a segmented tab button: the title and an optional badge.
 */
internal class SegmentedTabButtonContent(
    private val title: String,
    private val selected: Boolean,
    private val badge: String?,
    private val badgeColor: Color
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Title in bold when selected, followed by an optional badge tinted for the selected state.
        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = 6.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // maxLines = 1 keeps a long title on one line instead of wrapping.
            Text(
                text = title,
                fontSize = 12.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                maxLines = 1
            )
            // With a null badge neither the spacer nor the pill is drawn, so the title is centred
            // alone.
            if (badge != null) {
                Spacer(modifier = Modifier.width(4.dp))
                // Selected uses a 25% white fill, unselected a 15% tint of badgeColor behind
                // full-strength badgeColor text; with a red badgeColor, say, the pill is pale red.
                Surface(
                    shape = CircleShape,
                    color = if (selected) Color.White.copy(alpha = 0.25f)
                            else badgeColor.copy(alpha = 0.15f)
                ) {
                    Text(
                        text = badge,
                        modifier = Modifier.padding(horizontal = 5.dp, vertical = 1.dp),
                        color = if (selected) Color.White else badgeColor,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
