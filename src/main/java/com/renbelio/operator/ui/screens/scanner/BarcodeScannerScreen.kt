/*
 * Wraps the zxing-android-embedded ScanContract in a screen that starts the scanner on its own
 * when first shown, then maps the result to either onBarcodeScanned or onBack. Two saved flags
 * keep recreation from launching or delivering twice.
 */
package com.renbelio.operator.ui.screens.scanner

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions

/**
 * Opens the camera scanner once and hands the first code to onBarcodeScanned, exactly once: every
 * caller pops the back stack on receipt. A cancelled scan, or back, calls onBack.
 */
@Composable
fun BarcodeScannerScreen(onBarcodeScanned: (String) -> Unit, onBack: () -> Unit) {
    // Saveable, so recreation while the scanner activity is in front does not launch a second
    // scan.
    var launched by rememberSaveable { mutableStateOf(false) }
    // Saveable, so a result arriving after a code was already delivered is ignored.
    var delivered by rememberSaveable { mutableStateOf(false) }
    val scanner = rememberLauncherForActivityResult(ScanContract()) { result ->
        val code = result.contents
        when {
            delivered -> Unit
            // Null contents means the scan was cancelled.
            code == null -> onBack()
            else -> {
                delivered = true
                onBarcodeScanned(code)
            }
        }
    }
    // The effect reruns when the screen re-enters composition; the launched flag is what stops a
    // repeat launch.
    LaunchedEffect(Unit) {
        if (!launched) {
            launched = true
            // Only these four formats are requested; other barcode types are not offered to the
            // decoder.
            scanner.launch(
                ScanOptions()
                    .setDesiredBarcodeFormats(ScanOptions.EAN_13, ScanOptions.CODE_128, ScanOptions.CODE_39, ScanOptions.QR_CODE)
                    .setPrompt("Point the camera at a barcode or QR code")
                    .setBeepEnabled(false)
                    .setOrientationLocked(false)
            )
        }
    }
    BackHandler(onBack = onBack)
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text("Scanning…")
        TextButton(onClick = onBack) { Text("Back") }
    }
}
