/*
 * Prints a fixed sample bill to check that the selected printer works at the configured width. It
 * builds three hard-coded lines and a matching summary and detail, then uses the same formatting
 * and Bluetooth send as real bills, so the slip shows how a live receipt will look.
 */
package com.renbelio.operator.util

import com.renbelio.operator.data.local.LocalBillDetail
import com.renbelio.operator.data.local.PrinterConfig
import com.renbelio.operator.data.local.StoreProfile
import com.renbelio.operator.data.model.OperatorBillLine
import com.renbelio.operator.data.model.OperatorBillSummaryDto

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

suspend fun ThermalPrinterService.printTestReceipt(
    config: PrinterConfig,
    storeProfile: StoreProfile
): Result<Boolean> {
    return try {
        val mac = config.bluetoothMac
        if (mac.isNullOrBlank()) throw IllegalStateException("No Bluetooth printer selected. Please choose a paired printer.")

        val widthVal = when (config.paperWidth) {
            50 -> 50
            80 -> 80
            else -> 58
        }

        // These arguments are positional, so if the OperatorBillLine constructor's parameter order
        // changes, the values shift silently.
        val testItems = listOf(
            OperatorBillLine(1, "Basmati Rice 1kg", "8901234567890", 2.0, 95.0, 110.0, "KG", "1006", 0.0, 10.0, 2.5, 4.5, 2.5, 4.5, 0.0, 0.0, 189.0, null, null),
            OperatorBillLine(2, "Sunflower Cooking Oil 1L", "8901234567892", 1.0, 140.0, 160.0, "LTR", "1512", 0.0, 0.0, 2.5, 3.5, 2.5, 3.5, 0.0, 0.0, 147.0, null, null),
            OperatorBillLine(3, "Wheat Bread 400g", "8901234567891", 1.0, 45.0, 50.0, "PKT", "1905", 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 45.0, null, null)
        )

        // The width goes into the bill number, for example TEST-80MM, so the slip shows which
        // width was used. The date pattern here is dd-MM-yyyy, while the created-bill path uses
        // yyyy-MM-dd.
        val dummyBill = OperatorBillSummaryDto(
            billId = 9999,
            billNo = "TEST-${widthVal}MM",
            billType = "Tax Invoice",
            customerId = 0,
            customerName = "Walk-in Customer",
            billDate = SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()).format(Date()),
            finalAmount = 381.0,
            paidAmount = 500.0,
            dueAmount = 0.0,
            paymentMode = "CASH",
            itemCount = 3
        )

        // The totals are fixed, not computed from the lines: gross 375 minus discount 10 plus tax
        // 16 gives the summary's final amount of 381.
        val dummyDetail = LocalBillDetail(
            summary = dummyBill,
            lines = testItems,
            grossAmount = 375.0,
            discountAmount = 10.0,
            taxAmount = 16.0,
            roundOff = 0.0,
            notes = "Test Print Receipt (${widthVal}mm)"
        )

        val bytes = formatBillBytes(dummyDetail, storeProfile, widthVal)
        sendToBluetoothDevice(mac, bytes)

        Result.success(true)
    } catch (e: Throwable) {
        Result.failure(e)
    }
}
