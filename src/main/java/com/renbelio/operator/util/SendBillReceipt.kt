/*
 * Prints a bill on the configured Bluetooth thermal printer. It requires a printer address,
 * settles the paper width, formats the bill into bytes and sends them, and returns any failure as
 * a Result instead of throwing it.
 */
package com.renbelio.operator.util

import com.renbelio.operator.data.local.LocalBillDetail
import com.renbelio.operator.data.local.PrinterConfig
import com.renbelio.operator.data.local.StoreProfile

suspend fun ThermalPrinterService.printBillReceipt(
    billDetail: LocalBillDetail,
    storeProfile: StoreProfile,
    config: PrinterConfig
): Result<Boolean> {
    return try {
        val mac = config.bluetoothMac
        if (mac.isNullOrBlank()) throw IllegalStateException("No Bluetooth printer configured. Please select one in Settings.")
        // Only 50 and 80 are kept as set; any other value, including 58 or an unexpected one such
        // as 76, prints at 58.
        val width = when (config.paperWidth) {
            50   -> 50
            80   -> 80
            else -> 58
        }
        val bytes = formatBillBytes(billDetail, storeProfile, width)
        sendToBluetoothDevice(mac, bytes)
        Result.success(true)
    } catch (e: Throwable) {
        Result.failure(e)
    }
}
