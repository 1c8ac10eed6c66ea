/*
 * Renders the form body of a product create/edit dialog as a scrollable column of text fields, a
 * GST rate picker and Cancel/Save buttons. The caller owns every field's MutableState, so each
 * keystroke or rate tap writes straight into the caller's state and the form holds no state of its
 * own. The product argument only chooses the title; it does not fill any field. On Save the text
 * fields are parsed into numbers and passed to onSave in a fixed order of name, barcode, price,
 * MRP, stock, UoM, tax and HSN, while dismissing and resetting state are left to the caller.
 */
package com.renbelio.operator.ui.screens.products

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renbelio.operator.data.model.ProductDto
import com.renbelio.operator.ui.theme.IndigoPrimary
import com.renbelio.operator.ui.theme.SlateBackground
import com.renbelio.operator.ui.theme.SlateTextPrimary
import com.renbelio.operator.ui.theme.SlateTextSecondary

/**
 * Create/Edit dialog contents for ProductsScreen
 */
@Composable
internal fun ProductEditDialogContent(
    product: ProductDto?,
    name: MutableState<String>,
    barcode: MutableState<String>,
    priceStr: MutableState<String>,
    mrpStr: MutableState<String>,
    stockStr: MutableState<String>,
    uom: MutableState<String>,
    selectedTax: MutableState<Int>,
    hsn: MutableState<String>,
    onDismiss: () -> Unit,
    onSave: (String, String, Double, Double, Double, String, Double, String) -> Unit
) {
    // Vertical scrolling keeps the Save row reachable when the form is taller than the space the
    // dialog gives it.
    Column(
        modifier = Modifier
            .padding(20.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A null product means a new item is being created, so only the heading differs between
        // the two modes.
        Text(
            text = if (product == null) "Add New Product" else "Edit Product",
            color = SlateTextPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(Modifier.height(16.dp))

        // Every field writes the raw string back to the caller's state with no trimming or
        // filtering, so whatever is typed is what onSave later receives or parses.
        OutlinedTextField(
            value = name.value,
            onValueChange = { name.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Name") },
            singleLine = true
        )

        Spacer(Modifier.height(10.dp))

        OutlinedTextField(
            value = barcode.value,
            onValueChange = { barcode.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Barcode / SKU") },
            placeholder = { Text("Scan physical barcode") },
            singleLine = true
        )

        Spacer(Modifier.height(10.dp))

        // Equal weights split the row evenly between price and MRP, with a 10 dp gap between them.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The Decimal keyboard is only a hint and does not stop non-numeric text, which is why
            // the Save handler parses with a fallback.
            OutlinedTextField(
                value = priceStr.value,
                onValueChange = { priceStr.value = it },
                modifier = Modifier.weight(1f),
                label = { Text("Selling Price") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true
            )
            OutlinedTextField(
                value = mrpStr.value,
                onValueChange = { mrpStr.value = it },
                modifier = Modifier.weight(1f),
                label = { Text("MRP Value") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true
            )
        }

        Spacer(Modifier.height(10.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Stock uses the Number keyboard but is still parsed as a Double on save, so a typed
            // value like "2.5" is kept as 2.5.
            OutlinedTextField(
                value = stockStr.value,
                onValueChange = { stockStr.value = it },
                modifier = Modifier.weight(1f),
                label = { Text("Opening Stock") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true
            )
            OutlinedTextField(
                value = uom.value,
                onValueChange = { uom.value = it },
                modifier = Modifier.weight(1f),
                label = { Text("UoM") },
                singleLine = true
            )
        }

        Spacer(Modifier.height(14.dp))

        Text(
            text = "GST Tax Rate",
            color = SlateTextSecondary,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(6.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each of the five fixed rates becomes a button that writes its Int into selectedTax.
            // If the state holds a rate outside this list, no button is highlighted, but that
            // value is still what Save sends.
            listOf(0, 5, 12, 18, 28).forEach { rate ->
                val isSel = selectedTax.value == rate
                // Highlighting is recomputed from selectedTax on every recomposition, so exactly
                // one button looks selected whenever the state matches a listed rate.
                FilledTonalButton(
                    onClick = { selectedTax.value = rate },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.filledTonalButtonColors(
                        containerColor = if (isSel) IndigoPrimary else SlateBackground,
                        contentColor = if (isSel) Color.White else SlateTextPrimary
                    ),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 6.dp)
                ) {
                    Text(
                        text = "$rate%",
                        fontSize = 12.sp
                    )
                }
            }
        }

        Spacer(Modifier.height(10.dp))

        OutlinedTextField(
            value = hsn.value,
            onValueChange = { hsn.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("HSN Code") },
            singleLine = true
        )

        Spacer(Modifier.height(20.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Cancel only calls onDismiss; the caller's field states are left as typed.
            TextButton(onClick = onDismiss) {
                Text("Cancel", color = SlateTextSecondary)
            }
            Spacer(Modifier.width(8.dp))
            // Unparseable or empty price and stock become 0.0, while an unparseable MRP falls back
            // to the parsed price. For example, price "49.5" with an empty MRP sends 49.5 for
            // both, and price "abc" with an empty MRP sends 0.0 for both. The tax Int is widened
            // to Double, so 18 is sent as 18.0. Name, barcode, UoM and HSN are passed unchanged,
            // including when empty, and this handler neither validates nor closes the dialog.
            Button(
                onClick = {
                    val p = priceStr.value.toDoubleOrNull() ?: 0.0
                    val m = mrpStr.value.toDoubleOrNull() ?: p
                    val s = stockStr.value.toDoubleOrNull() ?: 0.0
                    onSave(
                        name.value,
                        barcode.value,
                        p,
                        m,
                        s,
                        uom.value,
                        selectedTax.value.toDouble(),
                        hsn.value
                    )
                },
                colors = ButtonDefaults.buttonColors(containerColor = IndigoPrimary)
            ) {
                Text("Save Product", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
    }
}
