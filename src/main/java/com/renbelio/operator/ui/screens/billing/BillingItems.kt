package com.renbelio.operator.ui.screens.billing

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renbelio.operator.data.model.CartItem
import com.renbelio.operator.data.model.ProductDto
import com.renbelio.operator.ui.theme.RoseDanger
import com.renbelio.operator.ui.theme.SlateSurface
import com.renbelio.operator.ui.theme.SlateTextSecondary
import java.util.Locale

private fun qtyText(qty: Double) = if (qty % 1.0 == 0.0) qty.toLong().toString() else "%.2f".format(Locale.US, qty)

@Composable
internal fun TopBarTitle(state: State<BillingUiState>, viewModel: BillingViewModel) =
    BillingTitleContent(state, viewModel)()

@Composable
internal fun RowScope.RecentBillsLabel(state: State<BillingUiState>) = BillingBillsLabelContent(state)(this)

@Composable
internal fun BreakdownRow(label: String, value: String, isBold: Boolean = false) {
    val weight = if (isBold) FontWeight.Bold else FontWeight.Normal
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, fontSize = 13.sp, fontWeight = weight)
        Text(value, fontSize = 13.sp, fontWeight = weight)
    }
}

@Composable
internal fun SearchResultItem(product: ProductDto, cartQty: Double, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(product.name, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text("${product.barcode.orEmpty()}  Stock: ${qtyText(product.stock)}", fontSize = 11.sp, color = SlateTextSecondary)
        }
        if (cartQty > 0) Text("In bill: ${qtyText(cartQty)}  ", fontSize = 11.sp, color = SlateTextSecondary)
        Text("₹${"%.2f".format(Locale.US, product.price)}", fontWeight = FontWeight.Bold)
    }
}

/** Binds one product to the add handler: a tap on the card. */
class AddToCartAction(
    private val onAdd: (ProductDto) -> Unit,
    private val product: ProductDto,
) : () -> Unit {
    override fun invoke() {
        onAdd(product)
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun FavoriteProductCard(
    product: ProductDto,
    cartQty: Double,
    onAdd: () -> Unit,
    onAddAlternate: () -> Unit,
    onDecrement: () -> Unit,
    onToggleFavorite: () -> Unit,
    onRequestPhoto: () -> Unit,
) {
    Card(
        modifier = Modifier.padding(4.dp).fillMaxWidth().combinedClickable(onClick = onAdd, onLongClick = onToggleFavorite),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = SlateSurface)
    ) {
        Column(Modifier.padding(8.dp)) {
            Text(product.name, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text("₹${"%.2f".format(Locale.US, product.price)}", fontSize = 12.sp, color = SlateTextSecondary)
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onDecrement) { Text("-") }
                Text(qtyText(cartQty), fontWeight = FontWeight.Bold)
                TextButton(onClick = onAddAlternate) { Text("+") }
            }
            TextButton(onClick = onRequestPhoto) { PhotoButtonLabel(product)(this) }
        }
    }
}

@Composable
internal fun CartItemCard(item: CartItem, onQuantityChange: (Double) -> Unit, onRemove: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
        colors = CardDefaults.cardColors(containerColor = SlateSurface)
    ) {
        Row(Modifier.padding(horizontal = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(item.product.name, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Text(
                    "${qtyText(item.quantity)} x ₹${"%.2f".format(Locale.US, item.rate)} = ₹${"%.2f".format(Locale.US, item.totalAmount)}",
                    fontSize = 11.sp, color = SlateTextSecondary
                )
            }
            TextButton(onClick = { onQuantityChange(item.quantity - 1.0) }) { Text("-") }
            Text(qtyText(item.quantity), fontWeight = FontWeight.Bold)
            TextButton(onClick = { onQuantityChange(item.quantity + 1.0) }) { Text("+") }
            IconButton(onClick = onRemove) {
                Icon(Icons.Default.Delete, contentDescription = "Remove ${item.product.name}", tint = RoseDanger)
            }
        }
    }
}
