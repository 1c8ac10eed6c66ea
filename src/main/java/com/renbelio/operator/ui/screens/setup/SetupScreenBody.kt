/*
 * Renders the setup screen as a callable object. The owner builds it from state holders, a view
 * model, a context, a Bluetooth permission launcher and navigation callbacks, then calls it with
 * the scaffold padding. Each call reads the current values out of those holders, so Compose
 * recomposes the body whenever one of them changes. A tab index picks between a standalone form
 * with its printer hub and a PC connection flow of address entry, connection test and save. Input
 * flows back either by writing into the passed MutableState holders or by calling view model
 * methods, and the class keeps no state of its own.
 */
package com.renbelio.operator.ui.screens.setup

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renbelio.operator.data.local.AppMode
import com.renbelio.operator.data.local.PrinterConfig
import com.renbelio.operator.data.model.PcPrinterDto
import com.renbelio.operator.ui.theme.EmeraldGreen
import com.renbelio.operator.ui.theme.IndigoPrimary
import com.renbelio.operator.ui.theme.SlateBackground
import com.renbelio.operator.ui.theme.SlateBorder
import com.renbelio.operator.ui.theme.SlateSurface
import com.renbelio.operator.ui.theme.SlateTextSecondary
import com.renbelio.operator.util.BluetoothDeviceInfo

/** Scaffold body of the setup screen: mode tabs, printer status banner and the per-mode setup cards. */
internal class SetupScreenBody(
    private val selectedTab: MutableState<Int>,
    private val hasEverConnected: State<Boolean>,
    private val viewModel: SetupViewModel,
    private val printerStatusMessage: State<String?>,
    private val context: Context,
    private val btPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>,
    private val onOpenBarcodeDesigner: () -> Unit,
    private val onNavigateToBilling: () -> Unit,
    private val onOpenQrScanner: () -> Unit,
    private val shopName: MutableState<String>,
    private val address: MutableState<String>,
    private val footerText: MutableState<String>,
    private val phone: MutableState<String>,
    private val gstin: MutableState<String>,
    private val printerConfig: State<PrinterConfig>,
    private val pairedPrinters: State<List<BluetoothDeviceInfo>>,
    private val pcPrinters: State<List<PcPrinterDto>>,
    private val isLoadingPcPrinters: State<Boolean>,
    private val hasBtPermission: MutableState<Boolean>,
    private val showManualPrinterDialog: MutableState<Boolean>,
    private val showPreviewDialog: MutableState<Boolean>,
    private val serverUrl: State<String>,
    private val uiState: State<SetupUiState>,
    private val pcSourceOfTruth: State<Boolean>
) {
    /**
     * Declared as an operator so an instance is called like a composable function, for example
     * body(padding) inside a Scaffold content lambda.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // The background is applied before the padding, so the slate colour also fills the padded
        // area behind the scaffold bars, and only the content is inset.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(SlateBackground)
                .padding(padding)
        ) {
            // The tabs sit outside the scrolling column below, so they stay fixed while the cards
            // scroll. A click writes the index into selectedTab, which the owner holds, so the
            // chosen tab lasts as long as that state does.
            TabRow(
                selectedTabIndex = selectedTab.value,
                containerColor = SlateSurface,
                contentColor = IndigoPrimary
            ) {
                // Index 0 is the standalone tab and matches the first branch of the check further
                // down.
                Tab(
                    selected = selectedTab.value == 0,
                    onClick = { selectedTab.value = 0 },
                    text = { Text("Standalone") }
                )
                // Index 1 is the PC tab. The body below shows the PC branch for any value other
                // than 0, not only for 1.
                Tab(
                    selected = selectedTab.value == 1,
                    onClick = { selectedTab.value = 1 },
                    text = { Text("Connect to PC") }
                )
            }

            // The value is copied to a local because a State property cannot be smart-cast. The
            // null check then makes statusMsg a non-null String for the rest of the block.
            val statusMsg = printerStatusMessage.value
            // A null message hides the banner entirely, so no space is reserved for it.
            if (statusMsg != null) {
                // The colour choice comes from keywords only, compared case-insensitively. For
                // example, "Printer not found" and "Cannot open socket" get the error colour,
                // while "Printer connected" gets the other one.
                val isError = statusMsg.contains("error", ignoreCase = true) ||
                    statusMsg.contains("failed", ignoreCase = true) ||
                    statusMsg.contains("cannot", ignoreCase = true) ||
                    statusMsg.contains("not found", ignoreCase = true)
                // The two fixed colour literals are the only thing that tells error and non-error
                // banners apart. The text colour is the same for both.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = Color(if (isError) 0xFFFEE2E2 else 0xFFD1FAE5)
                ) {
                    // The message is shown exactly as received, with no truncation or line limit.
                    Text(
                        text = statusMsg,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        fontSize = 13.sp
                    )
                }
            }

            // This inner column fills the height left under the tabs and banner, and only this
            // part scrolls. No spacedBy arrangement is set, so the cards stack with no gap unless
            // a Spacer or padding adds one.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp)
            ) {
                // The designer entry comes before the tab branch, so it appears on both tabs. Its
                // callback is also handed to both printer hub cards as their last argument.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFEFF6FF)),
                    border = BorderStroke(1.5.dp, Color(0xFF3B82F6))
                ) {
                    // clickable is applied before padding, so the whole card area, padding
                    // included, responds to a tap.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(onClick = onOpenBarcodeDesigner)
                            .padding(16.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) gives the label all the width the arrow leaves free, so a
                        // long label wraps instead of pushing the arrow off the right edge.
                        Text(
                            text = "Open Barcode Designer",
                            modifier = Modifier.weight(1f),
                            color = EmeraldGreen,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // The arrow has no weight, so it keeps its natural width at the end of the
                        // row.
                        Text(
                            text = "→",
                            color = EmeraldGreen,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                // This is the only explicit gap between the designer card and the tab-specific
                // content.
                Spacer(Modifier.height(16.dp))

                // Only 0 selects the standalone branch. For example, a value of 1, or any other
                // number, renders the PC branch.
                if (selectedTab.value == 0) {
                    // The shop details card writes straight into the owner's MutableState holders.
                    // Nothing here trims, validates or saves the values.
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        colors = CardDefaults.cardColors(containerColor = SlateSurface),
                        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                    ) {
                        // Each field fills the card width and stacks directly under the previous
                        // one.
                        Column(modifier = Modifier.padding(16.dp)) {
                            // Single-line, so the keyboard's enter key does not insert a newline
                            // into the shop name.
                            OutlinedTextField(
                                value = shopName.value,
                                onValueChange = { shopName.value = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("Shop Name") },
                                singleLine = true
                            )
                            // Address is not single-line, so the text can contain line breaks and
                            // the field grows as they are added.
                            OutlinedTextField(
                                value = address.value,
                                onValueChange = { address.value = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("Address") }
                            )
                            // Phone uses the default keyboard, and any characters are accepted
                            // into the state.
                            OutlinedTextField(
                                value = phone.value,
                                onValueChange = { phone.value = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("Phone") },
                                singleLine = true
                            )
                            // GSTIN is stored as typed; no length or format check is made here.
                            OutlinedTextField(
                                value = gstin.value,
                                onValueChange = { gstin.value = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("GSTIN") },
                                singleLine = true
                            )
                            // The footer is multi-line like the address, so its text can carry
                            // several lines.
                            OutlinedTextField(
                                value = footerText.value,
                                onValueChange = { footerText.value = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("Bill Footer") }
                            )
                        }
                    }

                    // All arguments are positional, so their order must match the declaration of
                    // UnifiedPrinterHubCard. Swapping two lambdas of the same type, such as the
                    // bill and barcode String handlers, would still compile but route taps to the
                    // wrong view model method. The fifth argument is false here and true in the PC
                    // tab; it is the only argument that differs between the two calls.
                    UnifiedPrinterHubCard(
                        printerConfig.value,
                        pairedPrinters.value,
                        pcPrinters.value,
                        isLoadingPcPrinters.value,
                        false,
                        hasBtPermission.value,
                        { requestBtPermissions(context, btPermissionLauncher, viewModel, hasBtPermission) },
                        {
                            // The action string is the standard Android app-details settings
                            // action. It opens this app's own settings page, where permissions can
                            // be changed.
                            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                            // A URI of the form package:<packageName> tells the settings app which
                            // application's page to show.
                            intent.setData(Uri.fromParts("package", context.packageName, null))
                            // Only this launch is outside a try block; the Bluetooth settings
                            // launch below is wrapped.
                            context.startActivity(intent)
                        },
                        {
                            // Any exception from the launch is swallowed, so a device without a
                            // Bluetooth settings screen simply leaves the UI unchanged.
                            try {
                                // This uses the standard Android Bluetooth settings action string,
                                // with no extras.
                                context.startActivity(Intent("android.settings.BLUETOOTH_SETTINGS"))
                            } catch (e: Exception) {
                            }
                        },
                        {
                            // The refresh action first checks the permission flag, so on the first
                            // tap without permission it asks for permission instead of listing
                            // devices.
                            if (!hasBtPermission.value) {
                                // This runs the same permission request as the hub's dedicated
                                // permission callback.
                                requestBtPermissions(context, btPermissionLauncher, viewModel, hasBtPermission)
                            } else {
                                // The paired-device list is reloaded only once the permission flag
                                // is true.
                                viewModel.refreshPairedPrinters()
                            }
                        },
                        { viewModel.fetchPcPrinters() },
                        { it: String -> viewModel.setBillPrinterTarget(it) },
                        { it: BluetoothDeviceInfo -> viewModel.selectBillBluetoothPrinter(it) },
                        { it: String -> viewModel.selectBillPcPrinter(it) },
                        { it: String -> viewModel.setBarcodePrinterTarget(it) },
                        { it: BluetoothDeviceInfo -> viewModel.selectBarcodeBluetoothPrinter(it) },
                        { it: String -> viewModel.selectBarcodePcPrinter(it) },
                        { showManualPrinterDialog.value = true },
                        { width: Int -> viewModel.updatePaperWidth(width) },
                        { enabled: Boolean -> viewModel.toggleAutoPrint(enabled) },
                        { showPreviewDialog.value = true },
                        { viewModel.testPrint() },
                        { viewModel.testPrintBarcode() },
                        onOpenBarcodeDesigner
                    )

                    // The mode switch to STANDALONE is requested before navigating to billing, in
                    // that order within one click. Once a PC has been connected the switch is
                    // refused, and the screen stays to show its message.
                    Button(
                        onClick = {
                            viewModel.switchMode(AppMode.STANDALONE)
                            if (!hasEverConnected.value) onNavigateToBilling()
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(52.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = IndigoPrimary)
                    ) {
                        // The label is fixed and does not change with the mode or the connection
                        // history.
                        Text("Start Billing", fontWeight = FontWeight.Bold)
                    }
                } else {
                    // The PC connection flow starts here, with a heading card.
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = SlateSurface),
                        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                    ) {
                        // The heading carries padding of its own, since the card adds none.
                        Text(
                            text = "Connect to your PC",
                            modifier = Modifier.padding(16.dp),
                            fontWeight = FontWeight.Bold
                        )
                    }

                    // This button uses the same callback as the trailing Scan button in the
                    // address field, so both entry points behave identically.
                    Button(
                        onClick = onOpenQrScanner,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(56.dp),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = IndigoPrimary),
                        elevation = ButtonDefaults.buttonElevation(defaultElevation = 4.dp)
                    ) {
                        // The label is fixed and does not reflect the scanning state.
                        Text("Scan QR Code", fontWeight = FontWeight.Bold)
                    }

                    // The divider row separates QR scanning from manual entry.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 2.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Both dividers have weight(1f), so they share the width left by the label
                        // equally, which keeps the label centred.
                        HorizontalDivider(modifier = Modifier.weight(1f), color = SlateBorder)
                        // The spaces padded into the string create the gap between the label and
                        // the lines.
                        Text(
                            text = "  OR ENTER IP MANUALLY  ",
                            color = SlateTextSecondary,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // This divider mirrors the left one, so the label stays centred.
                        HorizontalDivider(modifier = Modifier.weight(1f), color = SlateBorder)
                    }

                    // The field is controlled by serverUrl, and edits go to updateServerUrl
                    // instead of being written locally. Typed characters therefore appear only
                    // once the view model publishes them back through serverUrl.
                    OutlinedTextField(
                        value = serverUrl.value,
                        onValueChange = { viewModel.updateServerUrl(it) },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Server Address") },
                        placeholder = { Text("192.168.1.100:5278") },
                        trailingIcon = {
                            TextButton(onClick = onOpenQrScanner) {
                                // This text button sits inside the field as its trailing icon and
                                // opens the same scanner as the large button.
                                Text("Scan")
                            }
                        },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedContainerColor = SlateSurface,
                            unfocusedContainerColor = SlateSurface,
                            focusedBorderColor = IndigoPrimary,
                            unfocusedBorderColor = SlateBorder
                        )
                    )
                    // Only the rule is displayed here. The field hands any text to updateServerUrl
                    // without checking it in this class.
                    Text(
                        text = "Only private IPv4 addresses on port 5278 are accepted (for example, 192.168.1.100:5278).",
                        modifier = Modifier.padding(start = 4.dp, top = 6.dp),
                        color = SlateTextSecondary,
                        fontSize = 11.sp
                    )

                    // The button is disabled while the state is Testing, so a second test cannot
                    // be started before the first one finishes.
                    Button(
                        onClick = { viewModel.testConnection() },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(52.dp),
                        enabled = uiState.value !is SetupUiState.Testing,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = IndigoPrimary)
                    ) {
                        // The label follows the same Testing check as enabled, so the disabled
                        // button reads "Testing...".
                        Text(
                            text = if (uiState.value is SetupUiState.Testing) "Testing..." else "Test Connection",
                            fontWeight = FontWeight.Bold
                        )
                    }

                    // Copying to a local lets the is-checks smart-cast, which gives access to
                    // state.info and state.message. Both branches then see the same snapshot of
                    // the state.
                    val state = uiState.value
                    // Only Success and Error draw anything here. Any other state, Testing
                    // included, shows neither result card.
                    if (state is SetupUiState.Success) {
                        // The success card and the save button appear together and vanish together
                        // when the state leaves Success.
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(14.dp),
                            colors = CardDefaults.cardColors(containerColor = Color(0xFFF0FDF4))
                        ) {
                            // The shop name comes from the info returned by the last successful
                            // test, not from the standalone shop name field.
                            Text(
                                text = "Connection successful: ${state.info.shopName}",
                                modifier = Modifier.padding(16.dp),
                                color = EmeraldGreen,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        // Navigation is handed to the view model as a callback, so it happens only
                        // if and when saveAndConnectPc invokes it, not directly on the click.
                        Button(
                            onClick = { viewModel.saveAndConnectPc(onNavigateToBilling) },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(52.dp),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = EmeraldGreen)
                        ) {
                            // The label is fixed; a second tap calls saveAndConnectPc again.
                            Text("Save & Connect", fontWeight = FontWeight.Bold)
                        }
                    } else if (state is SetupUiState.Error) {
                        // On Error the reason is shown; no Save & Connect button is offered until a
                        // test succeeds.
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(14.dp),
                            colors = CardDefaults.cardColors(containerColor = Color(0xFFFEF2F2))
                        ) {
                            // The failure reason is shown verbatim after a fixed prefix.
                            Text(
                                text = "Connection failed: ${state.message}",
                                modifier = Modifier.padding(16.dp),
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }

                    // This card shows the PC source-of-truth setting above the printer hub.
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        colors = CardDefaults.cardColors(containerColor = SlateSurface),
                        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                    ) {
                        // The State object itself is passed, not its value, so the value is read
                        // inside PcSourceOfTruthContent and recomposition is scoped there.
                        PcSourceOfTruthContent(pcSourceOfTruth, viewModel)
                    }

                    // This repeats the standalone hub call with only the fifth argument changed to
                    // true. The lambdas are duplicated, so a change to one handler has to be made
                    // in both calls.
                    UnifiedPrinterHubCard(
                        printerConfig.value,
                        pairedPrinters.value,
                        pcPrinters.value,
                        isLoadingPcPrinters.value,
                        true,
                        hasBtPermission.value,
                        { requestBtPermissions(context, btPermissionLauncher, viewModel, hasBtPermission) },
                        {
                            // This is the same app-details settings launch as in the standalone
                            // hub.
                            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                            // Again the package URI targets this app's own settings page.
                            intent.setData(Uri.fromParts("package", context.packageName, null))
                            // As in the standalone tab, this launch is not wrapped in a try block.
                            context.startActivity(intent)
                        },
                        {
                            // Failures to open Bluetooth settings are ignored here too.
                            try {
                                // This is the same Bluetooth settings action as in the standalone
                                // hub.
                                context.startActivity(Intent("android.settings.BLUETOOTH_SETTINGS"))
                            } catch (e: Exception) {
                            }
                        },
                        {
                            // Permission is checked before refreshing, exactly as in the
                            // standalone hub.
                            if (!hasBtPermission.value) {
                                // Without permission, the refresh tap becomes a permission
                                // request.
                                requestBtPermissions(context, btPermissionLauncher, viewModel, hasBtPermission)
                            } else {
                                // The paired-printer list is reloaded through the view model.
                                viewModel.refreshPairedPrinters()
                            }
                        },
                        { viewModel.fetchPcPrinters() },
                        { it: String -> viewModel.setBillPrinterTarget(it) },
                        { it: BluetoothDeviceInfo -> viewModel.selectBillBluetoothPrinter(it) },
                        { it: String -> viewModel.selectBillPcPrinter(it) },
                        { it: String -> viewModel.setBarcodePrinterTarget(it) },
                        { it: BluetoothDeviceInfo -> viewModel.selectBarcodeBluetoothPrinter(it) },
                        { it: String -> viewModel.selectBarcodePcPrinter(it) },
                        { showManualPrinterDialog.value = true },
                        { width: Int -> viewModel.updatePaperWidth(width) },
                        { enabled: Boolean -> viewModel.toggleAutoPrint(enabled) },
                        { showPreviewDialog.value = true },
                        { viewModel.testPrint() },
                        { viewModel.testPrintBarcode() },
                        onOpenBarcodeDesigner
                    )

                    // The tip is static and centred, with a fixed line height so its wrapped lines
                    // stay evenly spaced.
                    Text(
                        text = "Tip: When connected to PC, the app works as an operator billing terminal. You can also print directly to your Bluetooth thermal printer.",
                        modifier = Modifier.padding(top = 10.dp),
                        color = SlateTextSecondary,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 16.sp
                    )
                }
            }
        }
    }

    /**
     * This member forwards to the package-level function of the same name, with the same parameter
     * order.
     */
    private fun requestBtPermissions(
        context: Context,
        launcher: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>,
        model: SetupViewModel,
        state: MutableState<Boolean>
    ) {
        // The fully qualified name is needed because an unqualified call inside this class would
        // resolve to this member and recurse without end.
        com.renbelio.operator.ui.screens.setup.requestBtPermissions(context, launcher, model, state)
    }
}
