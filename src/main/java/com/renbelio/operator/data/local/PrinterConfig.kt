/*
 * Immutable printer settings where every field has a default, so PrinterConfig() alone gives
 * Bluetooth printing, 58 paper width and auto print on.
 */
package com.renbelio.operator.data.local

/**
 * Targets and type are plain strings rather than an enum, so any value compiles; all three default
 * to "BLUETOOTH".
 */
data class PrinterConfig(
    val printerType: String = "BLUETOOTH",
    val bluetoothMac: String? = null,
    val bluetoothName: String? = null,
    val paperWidth: Int = 58,
    val autoPrint: Boolean = true,
    val billPrinterTarget: String = "BLUETOOTH",
    val billPcPrinterName: String? = null,
    val barcodePrinterTarget: String = "BLUETOOTH",
    val barcodeBluetoothMac: String? = null,
    val barcodeBluetoothName: String? = null,
    val barcodePcPrinterName: String? = null
)
