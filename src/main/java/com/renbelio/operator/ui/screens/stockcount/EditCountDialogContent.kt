/*
 * Renders the body of a dialog for entering the counted shelf quantity of one stock-count row,
 * showing the product name and its system stock above a count field and a notes field. The text of
 * both fields lives in MutableState holders passed in by the caller, so the caller owns the draft
 * values and can seed or reset them, while each keystroke writes straight into them. Cancel calls
 * onDismiss and passes nothing back; save parses the count text and hands the number and the notes
 * to onConfirm.
 */
package com.renbelio.operator.ui.screens.stockcount

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renbelio.operator.data.model.StockCountItem
import com.renbelio.operator.ui.theme.IndigoPrimary
import com.renbelio.operator.ui.theme.SlateTextPrimary
import com.renbelio.operator.ui.theme.SlateTextSecondary

@Composable
internal fun EditCountDialogContent(
    item: StockCountItem,
    countText: MutableState<String>,
    notesText: MutableState<String>,
    onDismiss: () -> Unit,
    onConfirm: (newCounted: Double, notes: String) -> Unit
) {
    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Enter Counted Shelf Stock", color = SlateTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text(item.product.name, color = SlateTextSecondary, fontSize = 13.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // A null uom shows the unit as PCS, so the line always ends with some unit label.
            Text(
                "System Stock: ${item.systemStock} ${item.product.uom ?: "PCS"}",
                color = IndigoPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
        // The Decimal keyboard type is only a hint to the on-screen keyboard, and pasted or
        // hardware-typed text can still hold any characters, which is why the text is parsed only
        // when saving.
        OutlinedTextField(
            value = countText.value,
            onValueChange = { countText.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Counted Stock") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true
        )
        // Notes are passed on exactly as typed, so an untouched field reaches onConfirm as an
        // empty string.
        OutlinedTextField(
            value = notesText.value,
            onValueChange = { notesText.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Count Notes (Optional)") },
            singleLine = true
        )
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onDismiss) { Text("Cancel") }
            Spacer(Modifier.width(8.dp))
            Button(
                onClick = {
                    // Unparseable input keeps the previously counted value
                    onConfirm(
                        countText.value.toDoubleOrNull() ?: item.countedStock,
                        notesText.value
                    )
                },
                colors = ButtonDefaults.buttonColors(containerColor = IndigoPrimary)
            ) {
                Text("Save Row Entry", fontWeight = FontWeight.Bold)
            }
        }
    }
}
