/*
 * Builds the printer-settings card used during setup, plus the helper that gets Bluetooth
 * permission first. requestBtPermissions either starts a runtime permission request or, when every
 * permission is already granted, sets the caller's Boolean state and asks the view model to reload
 * paired devices. UnifiedPrinterHubCard keeps no state of its own: it reads the PrinterConfig and
 * device lists passed in and reports every choice through callbacks, so the caller must update
 * printerConfig for any selection to show. The bill and barcode printers share one
 * PrinterTargetSection, each fed its own target, Bluetooth address and PC printer name, and
 * PrinterRow draws each device as a radio row.
 */
package com.renbelio.operator.ui.screens.setup

import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.renbelio.operator.data.local.PrinterConfig
import com.renbelio.operator.data.model.PcPrinterDto
import com.renbelio.operator.ui.theme.SlateSurface
import com.renbelio.operator.ui.theme.SlateTextSecondary
import com.renbelio.operator.util.BluetoothDeviceInfo

/** The Bluetooth permissions the printer list needs on this Android version. */
private fun bluetoothPermissions(): Array<String> =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) arrayOf(Manifest.permission.BLUETOOTH_CONNECT)
    else arrayOf(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)

/** Asks for the Bluetooth permissions, or, when they are already held, refreshes the paired printers. */
internal fun requestBtPermissions(
    context: Context,
    launcher: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>,
    model: SetupViewModel,
    state: MutableState<Boolean>
) {
    val permissions = bluetoothPermissions()
    // Every permission in the array must be granted; if even one is missing, the whole array is
    // requested again.
    if (permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
        // The state is set before the refresh, so the refresh only ever runs when permission is
        // already held.
        state.value = true
        model.refreshPairedPrinters()
    } else {
        // The outcome is handled by the launcher's result callback, which the caller owns; this
        // path leaves the state untouched.
        launcher.launch(permissions)
    }
}

/** Bill and barcode printers, paper width, auto-print and the test prints, in one card. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun UnifiedPrinterHubCard(
    printerConfig: PrinterConfig,
    pairedPrinters: List<BluetoothDeviceInfo>,
    pcPrinters: List<PcPrinterDto>,
    isLoadingPcPrinters: Boolean,
    isPcMode: Boolean,
    hasBtPermission: Boolean,
    onRequestPermission: () -> Unit,
    onOpenAppSettings: () -> Unit,
    onOpenBluetoothSettings: () -> Unit,
    onRefreshPaired: () -> Unit,
    onRefreshPcPrinters: () -> Unit,
    onBillTarget: (String) -> Unit,
    onBillBluetoothPrinter: (BluetoothDeviceInfo) -> Unit,
    onBillPcPrinter: (String) -> Unit,
    onBarcodeTarget: (String) -> Unit,
    onBarcodeBluetoothPrinter: (BluetoothDeviceInfo) -> Unit,
    onBarcodePcPrinter: (String) -> Unit,
    onManualAdd: () -> Unit,
    onPaperWidth: (Int) -> Unit,
    onAutoPrint: (Boolean) -> Unit,
    onPreview: () -> Unit,
    onTestPrint: () -> Unit,
    onTestBarcode: () -> Unit,
    onOpenDesigner: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = SlateSurface)
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Printers", fontWeight = FontWeight.Bold, fontSize = 16.sp)
            // Only the permission prompt depends on hasBtPermission; the refresh and settings row
            // below is always shown.
            if (!hasBtPermission) {
                Text("Bluetooth permission is needed to list paired printers.", fontSize = 12.sp, color = SlateTextSecondary)
                FlowRow {
                    TextButton(onClick = onRequestPermission) { Text("Allow Bluetooth") }
                    TextButton(onClick = onOpenAppSettings) { Text("App Settings") }
                }
            }
            FlowRow {
                TextButton(onClick = onRefreshPaired) { Text("Refresh Paired") }
                TextButton(onClick = onOpenBluetoothSettings) { Text("Bluetooth Settings") }
                TextButton(onClick = onManualAdd) { Text("Add Manually") }
            }
            // The bill section checks against printerConfig.bluetoothMac and the barcode section
            // against barcodeBluetoothMac, so each keeps its own selection even though both lists
            // are the same.
            PrinterTargetSection(
                "Bill printer", printerConfig.billPrinterTarget, printerConfig.bluetoothMac, printerConfig.billPcPrinterName,
                pairedPrinters, pcPrinters, isLoadingPcPrinters, isPcMode, onRefreshPcPrinters, onBillTarget, onBillBluetoothPrinter, onBillPcPrinter
            )
            PrinterTargetSection(
                "Barcode printer", printerConfig.barcodePrinterTarget, printerConfig.barcodeBluetoothMac, printerConfig.barcodePcPrinterName,
                pairedPrinters, pcPrinters, isLoadingPcPrinters, isPcMode, onRefreshPcPrinters, onBarcodeTarget, onBarcodeBluetoothPrinter, onBarcodePcPrinter
            )
            Text("Paper width", fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // A chip is selected only when paperWidth exactly equals 50, 58 or 80, so a stored
                // 72 leaves no chip selected; tapping one passes that number of millimetres.
                for (width in listOf(50, 58, 80)) {
                    FilterChip(selected = printerConfig.paperWidth == width, onClick = { onPaperWidth(width) }, label = { Text("$width mm") })
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Auto-print after each bill", Modifier.weight(1f))
                // The switch shows the config value, and a toggle goes only to onAutoPrint, so it
                // stays put until the caller changes printerConfig.
                Switch(checked = printerConfig.autoPrint, onCheckedChange = onAutoPrint)
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedButton(onClick = onPreview) { Text("Preview") }
                OutlinedButton(onClick = onTestPrint) { Text("Test Receipt") }
                OutlinedButton(onClick = onTestBarcode) { Text("Test Label") }
            }
            TextButton(onClick = onOpenDesigner) { Text("Design labels →") }
        }
    }
}

@Composable
private fun PrinterTargetSection(
    title: String,
    target: String,
    selectedMac: String?,
    selectedPcPrinter: String?,
    pairedPrinters: List<BluetoothDeviceInfo>,
    pcPrinters: List<PcPrinterDto>,
    isLoadingPcPrinters: Boolean,
    isPcMode: Boolean,
    onRefreshPcPrinters: () -> Unit,
    onTarget: (String) -> Unit,
    onBluetoothPrinter: (BluetoothDeviceInfo) -> Unit,
    onPcPrinter: (String) -> Unit
) {
    Text(title, fontWeight = FontWeight.Bold)
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Targets are compared as plain strings, so any value other than "BLUETOOTH" or
        // "PC_PRINTER" highlights neither chip.
        FilterChip(selected = target == "BLUETOOTH", onClick = { onTarget("BLUETOOTH") }, label = { Text("Bluetooth") })
        if (isPcMode) FilterChip(selected = target == "PC_PRINTER", onClick = { onTarget("PC_PRINTER") }, label = { Text("PC Printer") })
    }
    // Both conditions are needed: a saved "PC_PRINTER" target outside PC mode falls through to the
    // Bluetooth list, and no chip is highlighted.
    if (target == "PC_PRINTER" && isPcMode) {
        TextButton(onClick = onRefreshPcPrinters) { Text("Refresh PC Printers") }
        // The spinner appears next to the list, not in place of it, so existing entries stay
        // visible while loading.
        if (isLoadingPcPrinters) CircularProgressIndicator()
        for (printer in pcPrinters) {
            // The label is built from the fields, e.g. name "Desk", type "USB", offline gives
            // "Desk (USB, offline)"; the selection matches by name, so two printers with the same
            // name would both show as selected.
            PrinterRow(
                "${printer.name} (${printer.printerType}${if (printer.isOnline) "" else ", offline"})",
                printer.name == selectedPcPrinter
            ) { onPcPrinter(printer.name) }
        }
    } else {
        // Only the Bluetooth branch shows a message when its list is empty; an empty PC list shows
        // just the refresh button.
        if (pairedPrinters.isEmpty()) Text("No paired printers", fontSize = 12.sp, color = SlateTextSecondary)
        for (device in pairedPrinters) {
            // The selection matches the device address; a null selectedMac leaves every row
            // unselected, and tapping a row passes the whole device.
            PrinterRow("${device.name} (${device.address})", device.address == selectedMac) { onBluetoothPrinter(device) }
        }
    }
}

@Composable
private fun PrinterRow(label: String, selected: Boolean, onClick: () -> Unit) {
    // The row and its radio button share onClick, so tapping either fires the same single
    // callback.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected = selected, onClick = onClick)
        Text(label, fontSize = 13.sp)
    }
}
