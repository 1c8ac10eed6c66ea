/*
 * Lays out the photo button's content as a small camera icon, a gap and a bold label, and both the
 * icon and the label show whether the product already has a photo.
 */
package com.renbelio.operator.ui.screens.billing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renbelio.operator.data.model.ProductDto
import com.renbelio.operator.ui.theme.EmeraldGreen
import com.renbelio.operator.ui.theme.IndigoPrimary

class PhotoButtonLabel(
    private val product: ProductDto,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Icon(
            imageVector = Icons.Default.PhotoCamera,
            contentDescription = "Set Photo",
            modifier = Modifier.size(14.dp),
            tint =
                if (!product.imageUri.isNullOrBlank()) {
                    EmeraldGreen
                } else {
                    IndigoPrimary
                },
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = if (!product.imageUri.isNullOrBlank()) "Photo ✓" else "Photo",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
