/*
 * Prints a bill right after it is created, without fetching it again. It fills the summary from
 * the server response where a value is present and from the original request otherwise, adds the
 * request's lines and totals, and passes the result to printBillReceipt.
 */
package com.renbelio.operator.util

import com.renbelio.operator.data.local.LocalBillDetail
import com.renbelio.operator.data.local.PrinterConfig
import com.renbelio.operator.data.local.StoreProfile
import com.renbelio.operator.data.model.CreateOperatorBillRequest
import com.renbelio.operator.data.model.CreateOperatorBillResponse
import com.renbelio.operator.data.model.OperatorBillSummaryDto

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Build a minimal LocalBillDetail from the API response and the original request and print it immediately. */
suspend fun ThermalPrinterService.printFromCreatedBill(
    response: CreateOperatorBillResponse,
    request: CreateOperatorBillRequest,
    storeProfile: StoreProfile,
    config: PrinterConfig
): Result<Boolean> {
    // A non-null response field wins. Otherwise billId falls back to 0, billNo to "LOC", and the
    // date to the device's current time in yyyy-MM-dd HH:mm:ss.
    val bill = OperatorBillSummaryDto(
        billId = response.billId ?: 0,
        billNo = response.billNo ?: "LOC",
        billType = request.billType,
        customerId = request.customerId,
        customerName = request.customerName ?: "Walk-in",
        billDate = response.billDate ?: SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()),
        finalAmount = response.finalAmount ?: request.finalAmount,
        paidAmount = request.paidAmount,
        dueAmount = request.dueAmount,
        paymentMode = request.paymentMode,
        itemCount = request.lines.size
    )
    // Line items and totals come only from the request; only the summary reads the response.
    val detail = LocalBillDetail(
        summary = bill,
        lines = request.lines,
        grossAmount = request.grossAmount,
        discountAmount = request.discountAmount,
        taxAmount = request.taxAmount,
        roundOff = request.roundOff,
        notes = request.notes
    )
    // Printer checks, width handling and error wrapping all happen inside printBillReceipt.
    return printBillReceipt(detail, storeProfile, config)
}
