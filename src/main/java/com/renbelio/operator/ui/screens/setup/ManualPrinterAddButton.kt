/*
 * Renders a button that passes the dialog's name and MAC state to the view model, then closes the
 * dialog by clearing the shared visibility flag.
 */
package com.renbelio.operator.ui.screens.setup

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

import com.renbelio.operator.ui.theme.IndigoPrimary

// Confirm button of the manual printer dialog; only enabled once a MAC address is entered.
@Composable
internal fun ManualPrinterAddButton(
    manualPrinterMac: MutableState<String>,
    viewModel: SetupViewModel,
    manualPrinterName: MutableState<String>,
    showManualPrinterDialog: MutableState<Boolean>
) {
    Button(
        onClick = {
            if (manualPrinterMac.value.isNotBlank()) {
                // The blank check repeats the enabled condition, so the view model only gets a
                // non-blank MAC; the name is passed as is, even when blank.
                viewModel.setManualPrinter(manualPrinterName.value, manualPrinterMac.value)
                // This runs only after the view model call, and writing this shared state hides
                // the dialog wherever it is read.
                showManualPrinterDialog.value = false
            }
        },
        enabled = manualPrinterMac.value.isNotBlank(),
        colors = ButtonDefaults.buttonColors(
            containerColor = IndigoPrimary,
            contentColor = Color.Unspecified,
            disabledContainerColor = Color.Unspecified,
            disabledContentColor = Color.Unspecified
        )
    ) {
        Text("Add")
    }
}
