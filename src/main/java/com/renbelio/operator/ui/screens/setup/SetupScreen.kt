/*
 * Builds the setup screen. It collects the view model's flows, keeps the editable store-profile
 * fields and dialog flags as local state, and passes all of them to SetupScreenBody, which draws
 * the tab content. Save Profile in the top bar sends the five profile fields to saveStoreProfile.
 * Two dialogs live here: manual printer entry, and a monospace receipt preview sized from the
 * paper width. Bluetooth permission is checked once and can be set true only by the launcher
 * result, which also refreshes paired printers.
 */
package com.renbelio.operator.ui.screens.setup

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import com.renbelio.operator.data.local.AppMode

/**
 * TopAppBar is an experimental Material 3 API, hence the opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SetupScreen(
    onSetupComplete: () -> Unit,
    onNavigateToSaasSetup: () -> Unit,
    onNavigateToBarcodeDesigner: () -> Unit,
    viewModel: SetupViewModel = hiltViewModel()
) {
    // The context is used for the permission check and is handed to the body for its settings
    // intents.
    val context = LocalContext.current
    // Kept while the QR scanner is open above this screen.
    val selectedTab = rememberSaveable { mutableStateOf(if (viewModel.currentMode.value == AppMode.CONNECTED_PC) 1 else 0) }
    val hasEverConnected = viewModel.hasEverConnectedToPc.collectAsState()
    val printerStatusMessage = viewModel.printerStatusMessage.collectAsState()
    val storeProfile = viewModel.storeProfile.collectAsState()
    val printerConfig = viewModel.printerConfig.collectAsState()
    val pairedPrinters = viewModel.pairedPrinters.collectAsState()
    val pcPrinters = viewModel.pcPrinters.collectAsState()
    val isLoadingPcPrinters = viewModel.isLoadingPcPrinters.collectAsState()
    val serverUrl = viewModel.serverUrl.collectAsState()
    val uiState = viewModel.uiState.collectAsState()
    val pcSourceOfTruth = viewModel.pcIsSourceOfTruth.collectAsState()
    // Checked only on first composition. Nothing here sets the flag back to false, so a permission
    // revoked in settings is not noticed.
    val hasBtPermission = remember {
        mutableStateOf(ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
    }
    // all() is true for an empty map, so the isNotEmpty guard keeps an empty result from counting
    // as a grant. A partial grant changes nothing.
    val btPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        if (granted.isNotEmpty() && granted.values.all { it }) {
            hasBtPermission.value = true
            viewModel.refreshPairedPrinters()
        }
    }
    // The fields start from the stored profile and are seeded again once it has loaded.
    val profile = storeProfile.value
    // remember is keyed on the profile, so any new profile emission replaces unsaved edits in
    // every field.
    val shopName = remember(profile) { mutableStateOf(profile.shopName) }
    val address = remember(profile) { mutableStateOf(profile.address) }
    val footerText = remember(profile) { mutableStateOf(profile.footerText) }
    val phone = remember(profile) { mutableStateOf(profile.phone) }
    val gstin = remember(profile) { mutableStateOf(profile.gstin) }
    // Both dialog flags use plain remember, so an open dialog closes if the screen is recreated.
    val showManualPrinterDialog = remember { mutableStateOf(false) }
    val showPreviewDialog = remember { mutableStateOf(false) }

    // A message belongs to the tab it was given on: switching tabs clears the banner.
    LaunchedEffect(selectedTab.value) { viewModel.dismissPrinterMessage() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Setup") },
                actions = {
                    if (selectedTab.value == 0) {
                        // Save Profile appears only on tab 0, where the profile fields are shown.
                        TextButton(onClick = {
                            viewModel.saveStoreProfile(shopName.value, address.value, phone.value, gstin.value, footerText.value)
                        }) { Text("Save Profile") }
                    }
                }
            )
        }
    ) { padding ->
        SetupScreenBody(
            selectedTab, hasEverConnected, viewModel, printerStatusMessage, context, btPermissionLauncher,
            onNavigateToBarcodeDesigner, onSetupComplete, onNavigateToSaasSetup,
            shopName, address, footerText, phone, gstin,
            printerConfig, pairedPrinters, pcPrinters, isLoadingPcPrinters, hasBtPermission,
            showManualPrinterDialog, showPreviewDialog, serverUrl, uiState, pcSourceOfTruth
        )(padding)
    }

    if (showManualPrinterDialog.value) {
        // The name and MAC states are remembered inside the if, so they start empty each time the
        // dialog opens.
        val manualPrinterName = remember { mutableStateOf("") }
        val manualPrinterMac = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showManualPrinterDialog.value = false },
            title = { Text("Add Printer Manually") },
            text = {
                Column {
                    OutlinedTextField(manualPrinterName.value, { manualPrinterName.value = it }, label = { Text("Printer Name") }, singleLine = true)
                    OutlinedTextField(manualPrinterMac.value, { manualPrinterMac.value = it }, label = { Text("MAC Address") }, singleLine = true)
                }
            },
            confirmButton = { ManualPrinterAddButton(manualPrinterMac, viewModel, manualPrinterName, showManualPrinterDialog) },
            dismissButton = { TextButton(onClick = { showManualPrinterDialog.value = false }) { Text("Cancel") } }
        )
    }

    if (showPreviewDialog.value) {
        // This is a width in characters per line: paper 80 gives 48, 50 gives 28, and any other
        // width, 58 for example, gives 32.
        val width = when (printerConfig.value.paperWidth) { 80 -> 48; 50 -> 28; else -> 32 }
        // Blank lines are dropped, and so are labels whose value is empty: an empty phone makes
        // "Tel: ", which ends with ": ". Each line and the footer are cut to width as whole
        // strings, so only the first 32 characters of a multi-line address survive at width 32.
        val preview = listOf(shopName.value, address.value, "Tel: ${phone.value}", "GSTIN: ${gstin.value}")
            .filter { it.isNotBlank() && !it.endsWith(": ") }
            .joinToString("\n") { it.take(width) } +
            "\n" + "-".repeat(width) + "\nItem            Qty  Rate   Amt\n" + "-".repeat(width) + "\n" + footerText.value.take(width)
        // The title shows the configured width in millimetres, while the body uses the derived
        // character count.
        AlertDialog(
            onDismissRequest = { showPreviewDialog.value = false },
            title = { Text("Receipt Preview (${printerConfig.value.paperWidth} mm)") },
            text = { Text(preview, fontFamily = FontFamily.Monospace) },
            confirmButton = { TextButton(onClick = { showPreviewDialog.value = false }) { Text("Close") } }
        )
    }
}
