/*
 * Prints a stock audit session report over Bluetooth with the same steps as bill printing. It
 * requires a printer address, limits the paper width to 50, 80 or 58, formats the session summary
 * and counted lines into bytes, and sends them. Any failure comes back as Result.failure.
 */
package com.renbelio.operator.util

import com.renbelio.operator.data.local.PrinterConfig
import com.renbelio.operator.data.local.StoreProfile
import com.renbelio.operator.data.model.StockAuditSessionSummaryDto
import com.renbelio.operator.data.model.StockCountLineDto

suspend fun ThermalPrinterService.printStockAuditReport(
    config: PrinterConfig,
    summary: StockAuditSessionSummaryDto,
    items: List<StockCountLineDto>,
    storeProfile: StoreProfile
): Result<Boolean> {
    return try {
        val mac = config.bluetoothMac
        if (mac.isNullOrBlank()) throw IllegalStateException("No Bluetooth printer configured. Please select one in Settings.")
        // Any width other than 50 or 80 falls back to 58.
        val width = when (config.paperWidth) {
            50   -> 50
            80   -> 80
            else -> 58
        }
        val bytes = formatStockAuditBytes(summary, items, storeProfile, width)
        sendToBluetoothDevice(mac, bytes)
        Result.success(true)
    } catch (e: Throwable) {
        Result.failure(e)
    }
}
