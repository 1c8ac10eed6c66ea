/*
 * Builds printable receipts as ESC/POS byte arrays and sends them to a paired Bluetooth printer.
 * Formatting and sending are separate steps. formatBillBytes, formatStockAuditBytes and
 * buildTestReceiptBytes only fill an in-memory buffer. printRawBytes then moves to the IO
 * dispatcher, where sendToBluetoothDevice opens a socket, writes the bytes and closes it.
 * getPairedDevices supplies the addresses a caller can send to. The only state kept between calls
 * is the injected application context, so every print opens and closes its own connection. Paper
 * width picks the column count: 80 gives 48 columns, 50 gives 28, and any other value gives 32.
 */
package com.renbelio.operator.util

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import com.renbelio.operator.data.local.LocalBillDetail
import com.renbelio.operator.data.local.PrinterConfig
import com.renbelio.operator.data.local.StoreProfile
import com.renbelio.operator.data.model.CreateOperatorBillRequest
import com.renbelio.operator.data.model.CreateOperatorBillResponse
import com.renbelio.operator.data.model.OperatorBillLine
import com.renbelio.operator.data.model.OperatorBillSummaryDto
import com.renbelio.operator.data.model.StockAuditSessionSummaryDto
import com.renbelio.operator.data.model.StockCountLineDto
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Bluetooth thermal printer service.
 * Sends raw ESC/POS bytes over a Bluetooth Classic RFCOMM (SPP) socket.
 */
@Singleton
class ThermalPrinterService @Inject constructor(
    @ApplicationContext private val context: Context
) {

    /**
     * The formatters write these command arrays between text lines. After every bold or enlarged
     * block they write CMD_BOLD_OFF and CMD_NORMAL_SIZE, so the lines that follow print plain.
     */
    companion object {
        /** Standard Serial Port Profile (SPP) Bluetooth Classic UUID */
        private val SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

        // ESC/POS Thermal Printer Control Commands (Pure direct bytes)
        private val CMD_INIT = byteArrayOf(0x1B, 0x40)
        private val CMD_ALIGN_LEFT = byteArrayOf(0x1B, 0x61, 0x00)
        private val CMD_ALIGN_CENTER = byteArrayOf(0x1B, 0x61, 0x01)
        private val CMD_ALIGN_RIGHT = byteArrayOf(0x1B, 0x61, 0x02)
        private val CMD_BOLD_ON = byteArrayOf(0x1B, 0x45, 0x01)
        private val CMD_BOLD_OFF = byteArrayOf(0x1B, 0x45, 0x00)
        private val CMD_DOUBLE_SIZE = byteArrayOf(0x1D, 0x21, 0x11)
        private val CMD_DOUBLE_HEIGHT = byteArrayOf(0x1D, 0x21, 0x01)
        private val CMD_NORMAL_SIZE = byteArrayOf(0x1D, 0x21, 0x00)
        /**
         * Each receipt layout writes this array once, as its very last bytes, after all text.
         */
        private val CMD_FEED_AND_CUT = byteArrayOf(0x1B, 0x64, 0x03, 0x1D, 0x56, 0x41, 0x10)
    }

    /** Get the Bluetooth adapter from the BluetoothManager, falling back to the default adapter */
    fun getBluetoothAdapter(): BluetoothAdapter? {
        // The safe cast yields null when the service is missing or of another type, and the call
        // then falls back to the default adapter. A null result means the device has no Bluetooth:
        // getPairedDevices turns it into an empty list and sendToBluetoothDevice throws.
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        return bluetoothManager?.adapter ?: BluetoothAdapter.getDefaultAdapter()
    }

    /** Verify that the required Android 12+ Bluetooth connection permissions are granted */
    fun hasBluetoothPermission(): Boolean {
        // BLUETOOTH_CONNECT is checked only on API 31 and above. On older versions no runtime
        // check is made and true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
        }
        return true
    }

    /** Returns all paired Bluetooth devices. Safely checks runtime permissions. */
    fun getPairedDevices(): List<BluetoothDeviceInfo> {
        // Each guard returns an empty list, so an empty result can mean any of these: no adapter,
        // adapter off, permission missing, or a read error.
        val adapter = getBluetoothAdapter() ?: return emptyList()
        if (!adapter.isEnabled) return emptyList()
        if (!hasBluetoothPermission()) {
            Log.w("ThermalPrinterService", "BLUETOOTH_CONNECT permission not granted")
            return emptyList()
        }
        return try {
            // bondedDevices can be null, which is treated as no paired devices.
            val bonded = adapter.bondedDevices ?: emptySet()
            bonded.map { device ->
                BluetoothDeviceInfo(
                    name = try {
                        // An unnamed device gets a label built from the last five characters of
                        // its address, which are the final two octets and the colon between them.
                        // If reading the name throws SecurityException, the full address is used
                        // instead.
                        device.name ?: "Bluetooth Printer (${device.address.takeLast(5)})"
                    } catch (e: SecurityException) {
                        "Bluetooth Printer (${device.address})"
                    },
                    address = device.address
                )
            }
        } catch (e: Exception) {
            // Any failure while reading bonded devices, including SecurityException, is logged and
            // gives an empty list rather than reaching the caller.
            Log.e("ThermalPrinterService", "Error reading bonded devices", e)
            emptyList()
        }
    }

    /** Generates formatted bytes for the test receipt layout based on current config. */
    fun buildTestReceiptBytes(config: PrinterConfig, storeProfile: StoreProfile): ByteArray {
        // Widths are normalized the same way formatBillBytes chooses a layout. An unsupported
        // value such as 76 prints the 58 mm layout, and the note reads "58mm".
        val paperWidth = when (config.paperWidth) {
            50 -> 50
            80 -> 80
            else -> 58
        }

        // The sample lines are fixed; only the store profile, the date and the width change
        // between test prints.
        val testLines = listOf(
            OperatorBillLine(
                productId = 1, name = "Basmati Rice 1kg", barcode = "8901234567890", quantity = 2.0,
                rate = 95.0, mrp = 110.0, uom = "KG", hsn = "1006",
                discountPercent = 0.0, discountAmount = 10.0, cgstRate = 2.5, sgstRate = 4.5,
                cgstAmount = 2.5, sgstAmount = 4.5,
                totalAmount = 189.0, batchNo = null, expiryDate = null
            ),
            OperatorBillLine(
                productId = 2, name = "Sunflower Cooking Oil 1L", barcode = "8901234567892", quantity = 1.0,
                rate = 140.0, mrp = 160.0, uom = "LTR", hsn = "1512",
                discountPercent = 0.0, discountAmount = 0.0, cgstRate = 2.5, sgstRate = 3.5,
                cgstAmount = 2.5, sgstAmount = 3.5,
                totalAmount = 147.0, batchNo = null, expiryDate = null
            ),
            OperatorBillLine(
                productId = 3, name = "Wheat Bread 400g", barcode = "8901234567891", quantity = 1.0,
                rate = 45.0, mrp = 50.0, uom = "PKT", hsn = "1905",
                discountPercent = 0.0, discountAmount = 0.0, cgstRate = 0.0, sgstRate = 0.0,
                cgstAmount = 0.0, sgstAmount = 0.0,
                totalAmount = 45.0, batchNo = null, expiryDate = null
            )
        )

        // billDate uses the "yyyy-MM-dd HH:mm:ss" shape that the formatters slice by position.
        // take(10) gives the date, drop(11).take(8) gives the full time, and drop(11).take(5)
        // gives hours and minutes.
        val testSummary = OperatorBillSummaryDto(
            billId = 9999,
            billNo = "TEST-001",
            billType = "Tax",
            customerName = "Cash Customer",
            billDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()),
            finalAmount = 381.0,
            paidAmount = 500.0,
            dueAmount = 0.0,
            paymentMode = "CASH",
            itemCount = 3
        )

        // The formatters print grossAmount, discountAmount, taxAmount and finalAmount exactly as
        // stored here. Nothing re-adds the line totals.
        val testDetail = LocalBillDetail(
            summary = testSummary,
            lines = testLines,
            grossAmount = 375.0,
            discountAmount = 10.0,
            taxAmount = 16.0,
            roundOff = 0.0,
            notes = "Test Print Receipt (${paperWidth}mm)"
        )

        // paperWidth is already one of 50, 58 or 80 here, so formatBillBytes picks the matching
        // layout.
        return formatBillBytes(testDetail, storeProfile, paperWidth)
    }

    /**
     * Formats stock audit discrepancies into thermal printer byte array.
     */
    internal fun formatStockAuditBytes(
        summary: StockAuditSessionSummaryDto,
        items: List<StockCountLineDto>,
        store: StoreProfile,
        paperWidth: Int
    ): ByteArray {
        // Text goes in through String.toByteArray(), which in Kotlin encodes UTF-8. A non-ASCII
        // character therefore takes more than one byte, while the width math counts it as one
        // character.
        val buffer = ByteArrayOutputStream()
        // The init command goes first, so each report starts from the printer's initial state
        // before any alignment or bold command.
        buffer.write(CMD_INIT)

        // A 50mm audit report uses 28 columns, as the bill layout for the same paper does.
        val lineChars = when (paperWidth) {
            // 80 mm paper maps to 48 columns, 50 mm to 28, and every other width to 32. This
            // matches the bill layouts.
            80 -> 48
            50 -> 28
            else -> 32
        }
        val divider = "-".repeat(lineChars) + "\n"
        val doubleDivider = "=".repeat(lineChars) + "\n"

        // 1. Header
        buffer.write(CMD_ALIGN_CENTER)
        buffer.write(CMD_BOLD_ON)
        // Unlike the bill layouts, a blank shopName prints as an empty centred line with no
        // fallback text.
        buffer.write((store.shopName + "\n").toByteArray())
        buffer.write(CMD_BOLD_OFF)
        buffer.write("PHYSICAL STOCK AUDIT REPORT\n".toByteArray())
        buffer.write(divider.toByteArray())

        // 2. Session Info
        buffer.write(CMD_ALIGN_LEFT)
        buffer.write("Audit No : ${summary.auditNo}\n".toByteArray())
        buffer.write("Date     : ${summary.auditDate}\n".toByteArray())
        // The auditor row is left out when the name is null or blank.
        if (!summary.auditorName.isNullOrBlank()) {
            buffer.write("Auditor  : ${summary.auditorName}\n".toByteArray())
        }
        buffer.write(divider.toByteArray())

        // 3. Summary Statistics
        buffer.write(twoColumnRow("Total Audited", "${summary.totalAudited} items", lineChars).toByteArray())
        buffer.write(twoColumnRow("Matched Count", "${summary.matchedCount} items", lineChars).toByteArray())
        buffer.write(twoColumnRow("Mismatch Count", "${summary.mismatchCount} items", lineChars).toByteArray())
        // The minus sign is added here, so a positive shortage of 4.5 prints as "-4.5". A zero or
        // negative total leaves the row out.
        if (summary.totalShortageQty > 0) {
            buffer.write(twoColumnRow("Total Shortage", "-${"%.1f".format(Locale.US, summary.totalShortageQty)}", lineChars).toByteArray())
        }
        if (summary.totalSurplusQty > 0) {
            buffer.write(twoColumnRow("Total Surplus", "+${"%.1f".format(Locale.US, summary.totalSurplusQty)}", lineChars).toByteArray())
        }

        buffer.write(CMD_BOLD_ON)
        // Zero and positive values get a "+" prefix, and negatives keep the minus from formatting.
        // So 0 prints "Rs. +0.00" and -120.5 prints "Rs. -120.50".
        val diffSign = if (summary.netDifferenceValue >= 0) "+" else ""
        buffer.write(twoColumnRow("Net Diff Value", "Rs. $diffSign${"%.2f".format(Locale.US, summary.netDifferenceValue)}", lineChars).toByteArray())
        buffer.write(CMD_BOLD_OFF)
        buffer.write(doubleDivider.toByteArray())

        // 4. Discrepancy Items List
        val discrepancies = items.filter { !it.status.equals("MATCHED", ignoreCase = true) }
        // Every status other than "MATCHED", in any letter case, counts as a discrepancy, and that
        // includes blank ones. When none remain, the centred perfect-match line is printed and
        // alignment goes back to left.
        if (discrepancies.isEmpty()) {
            buffer.write(CMD_ALIGN_CENTER)
            buffer.write("PERFECT MATCH - NO DISCREPANCIES\n".toByteArray())
            buffer.write(CMD_ALIGN_LEFT)
        } else {
            buffer.write(CMD_BOLD_ON)
            buffer.write("DISCREPANCY DETAILS (${discrepancies.size}):\n".toByteArray())
            buffer.write(CMD_BOLD_OFF)

            discrepancies.forEachIndexed { idx, item ->
                val index = idx + 1
                val indexStr = "$index. "
                // The name is cut to two characters less than the row, for example 30 of 32. The
                // "n. " prefix is written in front of it.
                val name = item.itemName.take(lineChars - 2)
                buffer.write((indexStr + name + "\n").toByteArray())

                val sysStr = "%.1f".format(Locale.US, item.systemStock)
                val countStr = "%.1f".format(Locale.US, item.countedStock)
                val qtyDiffSign = if (item.differenceQty > 0) "+" else ""
                // The sign is added only for positive differences. The prefix becomes part of the
                // format string, so 2.0 gives "+2.0", -1.5 gives "-1.5", and 0 gives "0.0".
                val qtyDiffVal = "${qtyDiffSign}%.1f".format(Locale.US, item.differenceQty)

                val counts = " Sys:$sysStr Count:$countStr"
                val diff = "Diff:$qtyDiffVal ${item.uom ?: "PCS"}"
                // A null unit prints as "PCS". When the counts and the difference don't fit
                // together, twoColumnRow joins them with a single space.
                buffer.write(twoColumnRow(counts, diff, lineChars).toByteArray())

                // Here zero takes "+", unlike the quantity sign above, so a zero value prints
                // "Rs.+0.00" while a zero quantity prints "0.0".
                val valDiffSign = if (item.differenceValue >= 0) "+" else ""
                val valDiffVal = "Rs.$valDiffSign${"%.2f".format(Locale.US, item.differenceValue)}"

                val statLabel = " Status: [${item.status}]"
                buffer.write(twoColumnRow(statLabel, valDiffVal, lineChars).toByteArray())
                buffer.write(divider.toByteArray())
            }
        }

        // 5. Footer
        buffer.write("\n\n".toByteArray())
        // The two blank lines written just before leave space to sign above these labels, which
        // sit at opposite edges of the row.
        buffer.write(twoColumnRow("Operator Sign", "Admin Sign", lineChars).toByteArray())
        buffer.write(divider.toByteArray())
        buffer.write(CMD_ALIGN_CENTER)
        buffer.write("RenbeLio Inventory Control\n".toByteArray())

        // Feed-and-cut comes after the centred footer, which ends the job.
        buffer.write(CMD_FEED_AND_CUT)
        return buffer.toByteArray()
    }

    /**
     * Formats bill data into thermal printer byte array based on width.
     */
    fun formatBillBytes(billDetail: LocalBillDetail, storeProfile: StoreProfile, paperWidthMm: Int): ByteArray {
        // Only the init command is written here. Each layout writes its own feed-and-cut, so
        // nothing follows the dispatch.
        val buffer = ByteArrayOutputStream()
        buffer.write(CMD_INIT)

        // 80 and 50 choose their own layouts. Every other value, including 58, uses the 32-column
        // layout.
        when (paperWidthMm) {
            80 -> format80mm(buffer, billDetail, storeProfile)
            50 -> format50mm(buffer, billDetail, storeProfile)
            else -> format58mm(buffer, billDetail, storeProfile)
        }

        return buffer.toByteArray()
    }

    /**
     * Spacing Formatter: 80mm (48 Chars)
     */
    private fun format80mm(out: ByteArrayOutputStream, bill: LocalBillDetail, store: StoreProfile) {
        // All dividers and rows in this layout are built for 48 columns.
        val doubleDivider = "=".repeat(48) + "\n"
        val singleDivider = "-".repeat(48) + "\n"

        // 1. Header Table (Store Details)
        out.write(CMD_ALIGN_CENTER)
        // The shop name is printed double size and bold, with "RETAIL STORE" used when it is
        // blank. Normal size and bold-off are restored right after.
        out.write(CMD_DOUBLE_SIZE)
        out.write(CMD_BOLD_ON)
        out.write((store.shopName.ifBlank { "RETAIL STORE" } + "\n").toByteArray())
        out.write(CMD_NORMAL_SIZE)
        out.write(CMD_BOLD_OFF)

        if (!store.headerText.isNullOrBlank()) {
            out.write((store.headerText + "\n").toByteArray())
        }
        if (!store.address.isNullOrBlank()) {
            out.write((store.address + "\n").toByteArray())
        }
        // Phone and GSTIN share one line. With only a phone the line ends in two spaces, and with
        // neither it is blank and skipped.
        val contactLine = buildString {
            if (!store.phone.isNullOrBlank()) append("Tel: ${store.phone}  ")
            if (!store.gstin.isNullOrBlank()) append("GSTIN: ${store.gstin}")
        }
        if (contactLine.isNotBlank()) {
            out.write((contactLine + "\n").toByteArray())
        }
        out.write(doubleDivider.toByteArray())
        out.write(CMD_BOLD_ON)
        out.write("TAX INVOICE / CASH MEMO\n".toByteArray())
        out.write(CMD_BOLD_OFF)
        out.write(CMD_ALIGN_LEFT)

        // 2. Invoice Meta Details
        out.write(twoColumnRow("Bill No : ${bill.summary.billNo}", "Date: ${bill.summary.billDate.take(10)}", 48).toByteArray())
        // This slices the bill date by position. A date shorter than 11 characters leaves the time
        // empty, so the row shows just "Time: ".
        out.write(twoColumnRow("Type    : ${bill.summary.billType}", "Time: ${bill.summary.billDate.drop(11).take(8)}", 48).toByteArray())
        // Only the exact, case-sensitive value "Walk-in" and blank names are hidden.
        if (bill.summary.customerName.isNotBlank() && bill.summary.customerName != "Walk-in") {
            out.write("Customer: ${bill.summary.customerName}\n".toByteArray())
        }
        out.write(singleDivider.toByteArray())

        // 3. Itemized Table Columns
        out.write(CMD_BOLD_ON)
        // Columns match the row built below: 3 index, 21 name, 5 quantity, 7 rate, 4 tax and 8
        // amount, which add up to 48.
        out.write("#  ITEM DESCRIPTION       QTY   RATE TAX  AMOUNT\n".toByteArray())
        out.write(CMD_BOLD_OFF)
        out.write(singleDivider.toByteArray())

        // Quantities are summed across all units, so 2 KG plus 1 LTR plus 1 PKT totals 4.
        var totalQty = 0.0
        bill.lines.forEachIndexed { index, line ->
            totalQty += line.quantity
            val idx = "${index + 1}".padEnd(3)
            // The name is cut to 20 characters and padded to 21, so one space always separates it
            // from the quantity.
            val name = line.name.take(20).padEnd(21)
            val qty = "%.1f".format(Locale.US, line.quantity).padStart(5)
            val rate = "%.2f".format(Locale.US, line.rate).padStart(7)
            // The combined rate is truncated, not rounded: 2.5 + 4.5 prints "7%", but 2.5 + 3.0
            // prints "5%".
            val tax = "${(line.cgstRate + line.sgstRate).toInt()}%".padStart(4)
            val amt = "%.2f".format(Locale.US, line.totalAmount).padStart(8)

            out.write("$idx$name$qty$rate$tax$amt\n".toByteArray())

            // Subtext for long names
            if (line.name.length > 20) {
                // Characters 21 to 45 of a long name continue on the next line, indented three
                // spaces to sit under the name column. Anything past 45 characters is not printed.
                out.write("   ${line.name.drop(20).take(25)}\n".toByteArray())
            }
        }

        // 4. Aggregate Block
        out.write(singleDivider.toByteArray())
        // Total Items counts lines, while Total Quantity is the unit-mixed sum from the loop,
        // shown with two decimals.
        out.write(twoColumnRow("Total Items: ${bill.lines.size}", "Total Quantity: ${"%.2f".format(Locale.US, totalQty)}", 48).toByteArray())
        out.write(singleDivider.toByteArray())

        out.write(twoColumnRow("Gross Subtotal", "Rs. ${"%.2f".format(Locale.US, bill.grossAmount)}", 48).toByteArray())
        if (bill.discountAmount > 0) {
            out.write(twoColumnRow("Discount Amount", "-Rs. ${"%.2f".format(Locale.US, bill.discountAmount)}", 48).toByteArray())
        }
        if (bill.taxAmount > 0) {
            // The stored tax is split into equal halves whatever the per-line CGST and SGST rates
            // are, so 16.0 prints as 8.00 for each.
            val cgst = bill.taxAmount / 2.0
            val sgst = bill.taxAmount / 2.0
            out.write(twoColumnRow("CGST Amount", "Rs. ${"%.2f".format(Locale.US, cgst)}", 48).toByteArray())
            out.write(twoColumnRow("SGST Amount", "Rs. ${"%.2f".format(Locale.US, sgst)}", 48).toByteArray())
        }
        // Only a non-zero round-off prints. Positive values get "+", and negatives carry their own
        // minus.
        if (bill.roundOff != 0.0) {
            val sign = if (bill.roundOff > 0) "+" else ""
            out.write(twoColumnRow("Round Off", "Rs. $sign${"%.2f".format(Locale.US, bill.roundOff)}", 48).toByteArray())
        }

        // 5. Invoice Total & Payments
        out.write(singleDivider.toByteArray())
        out.write(CMD_DOUBLE_SIZE)
        out.write(CMD_BOLD_ON)
        val net = "Rs. ${"%.2f".format(Locale.US, bill.summary.finalAmount)}"
        // This row is padded to 24 columns, half the normal 48, while the double-size command is
        // active.
        out.write(twoColumnRow("NET TOTAL", net, 24).toByteArray())
        out.write(CMD_NORMAL_SIZE)
        out.write(CMD_BOLD_OFF)
        out.write(singleDivider.toByteArray())

        // The payment mode and the paid amount share one row. A long mode falls back to
        // single-space joining.
        val payModeLine = "Payment Mode : ${bill.summary.paymentMode}"
        val paidLine = "Paid: Rs. ${"%.2f".format(Locale.US, bill.summary.paidAmount)}"
        out.write(twoColumnRow(payModeLine, paidLine, 48).toByteArray())
        // Balance Due is printed only when the due amount is above zero.
        if (bill.summary.dueAmount > 0) {
            out.write(twoColumnRow("Balance Due", "Rs. ${"%.2f".format(Locale.US, bill.summary.dueAmount)}", 48).toByteArray())
        }
        out.write(doubleDivider.toByteArray())

        // 6. Footer Text
        out.write(CMD_ALIGN_CENTER)
        // A blank footer is replaced by the default thank-you text, and either one is framed by
        // asterisks.
        val footer = store.footerText.ifBlank { "Thank you! Visit again." }
        out.write("*** $footer ***\n".toByteArray())
        out.write("RenbeLio POS Billing System\n".toByteArray())

        // 7. Feed Paper & Trigger Auto-Cutter
        out.write(CMD_FEED_AND_CUT)
    }

    /**
     * Spacing Formatter: 58mm (32 Chars)
     */
    private fun format58mm(out: ByteArrayOutputStream, bill: LocalBillDetail, store: StoreProfile) {
        // All rows in this layout are built for 32 columns.
        val doubleDivider = "=".repeat(32) + "\n"
        val singleDivider = "-".repeat(32) + "\n"

        // 1. Header Table
        out.write(CMD_ALIGN_CENTER)
        // The shop name uses double height only, not double size, which keeps more characters per
        // line on narrow paper.
        out.write(CMD_DOUBLE_HEIGHT)
        out.write(CMD_BOLD_ON)
        out.write((store.shopName.ifBlank { "RETAIL STORE" } + "\n").toByteArray())
        out.write(CMD_NORMAL_SIZE)
        out.write(CMD_BOLD_OFF)

        if (!store.address.isNullOrBlank()) {
            out.write((store.address + "\n").toByteArray())
        }
        if (!store.phone.isNullOrBlank()) {
            out.write("Tel: ${store.phone}\n".toByteArray())
        }
        if (!store.gstin.isNullOrBlank()) {
            out.write("GSTIN: ${store.gstin}\n".toByteArray())
        }
        out.write(doubleDivider.toByteArray())
        out.write(CMD_ALIGN_LEFT)

        // 2. Summary Meta Block
        out.write(twoColumnRow("Bill: ${bill.summary.billNo}", bill.summary.billDate.take(10), 32).toByteArray())
        // Payment mode shares this row with hours and minutes, the five characters after the date
        // and its separator.
        out.write(twoColumnRow("Mode: ${bill.summary.paymentMode}", bill.summary.billDate.drop(11).take(5), 32).toByteArray())
        if (bill.summary.customerName.isNotBlank() && bill.summary.customerName != "Walk-in") {
            // "Cust: " plus at most 24 name characters makes at most 30 columns.
            out.write("Cust: ${bill.summary.customerName.take(24)}\n".toByteArray())
        }
        out.write(singleDivider.toByteArray())

        // 3. Itemized Columns
        out.write(CMD_BOLD_ON)
        // The heading lines up with the rows: 14 name, 4 quantity, 6 rate and 8 amount, which add
        // up to 32.
        out.write("ITEM            QTY   RATE   AMT\n".toByteArray())
        out.write(CMD_BOLD_OFF)
        out.write(singleDivider.toByteArray())

        var totalQty = 0.0
        bill.lines.forEach { line ->
            totalQty += line.quantity
            // Quantity is printed whole or with two decimals, so 0.4 KG shows as "0.40". Row width
            // is 14 + 4 + 6 + 8 = 32 columns.
            val qty = figureText(line.quantity).padStart(4)
            // The rate is printed with one decimal here, so 95.0 becomes "  95.0" after padding to
            // 6.
            val rate = "%.1f".format(Locale.US, line.rate).padStart(6)
            val amt = "%.2f".format(Locale.US, line.totalAmount).padStart(8)

            // A name of up to 14 characters shares the row with the numbers. A longer name prints
            // in full on its own line, and the numbers follow on the next line after 14 spaces.
            if (line.name.length <= 14) {
                val nameCol = line.name.padEnd(14)
                out.write("$nameCol$qty$rate$amt\n".toByteArray())
            } else {
                out.write("${line.name}\n".toByteArray())
                val spaceCol = " ".repeat(14)
                out.write("$spaceCol$qty$rate$amt\n".toByteArray())
            }
        }

        // 4. Summary Deductions block
        out.write(singleDivider.toByteArray())
        // The total quantity uses one fixed decimal here, while the rows above use figureText.
        out.write(twoColumnRow("Items: ${bill.lines.size}", "Qty: ${"%.1f".format(Locale.US, totalQty)}", 32).toByteArray())

        out.write(twoColumnRow("Subtotal", "Rs. ${"%.2f".format(Locale.US, bill.grossAmount)}", 32).toByteArray())
        if (bill.discountAmount > 0) {
            out.write(twoColumnRow("Discount", "-Rs. ${"%.2f".format(Locale.US, bill.discountAmount)}", 32).toByteArray())
        }
        if (bill.taxAmount > 0) {
            // Tax is shown as one GST amount here, not split into halves.
            out.write(twoColumnRow("GST Tax", "Rs. ${"%.2f".format(Locale.US, bill.taxAmount)}", 32).toByteArray())
        }
        if (bill.roundOff != 0.0) {
            val sign = if (bill.roundOff > 0) "+" else ""
            out.write(twoColumnRow("Round Off", "Rs. $sign${"%.2f".format(Locale.US, bill.roundOff)}", 32).toByteArray())
        }
        out.write(singleDivider.toByteArray())

        // 5. Total Footer
        out.write(CMD_DOUBLE_HEIGHT)
        out.write(CMD_BOLD_ON)
        // Under double height the row is still padded to the full 32 columns.
        out.write(twoColumnRow("NET TOTAL", "Rs. ${"%.2f".format(Locale.US, bill.summary.finalAmount)}", 32).toByteArray())
        out.write(CMD_NORMAL_SIZE)
        out.write(CMD_BOLD_OFF)
        out.write(singleDivider.toByteArray())

        // The payment mode goes in the label, so a long mode pushes the amount right or falls back
        // to a single space.
        out.write(twoColumnRow("Paid (${bill.summary.paymentMode})", "Rs. ${"%.2f".format(Locale.US, bill.summary.paidAmount)}", 32).toByteArray())
        if (bill.summary.dueAmount > 0) {
            out.write(twoColumnRow("Balance Due", "Rs. ${"%.2f".format(Locale.US, bill.summary.dueAmount)}", 32).toByteArray())
        }
        out.write(doubleDivider.toByteArray())

        // 6. Footer Footprint
        out.write(CMD_ALIGN_CENTER)
        val footer = store.footerText.ifBlank { "Thank you! Visit again." }
        out.write("$footer\n".toByteArray())
        out.write("RenbeLio POS\n".toByteArray())

        out.write(CMD_FEED_AND_CUT)
    }

    /**
     * Spacing Formatter: 50mm (28 Chars)
     */
    private fun format50mm(out: ByteArrayOutputStream, bill: LocalBillDetail, store: StoreProfile) {
        // This 28-column layout uses only single dividers and never enlarges text.
        val singleDivider = "-".repeat(28) + "\n"

        // 1. Header
        out.write(CMD_ALIGN_CENTER)
        out.write(CMD_BOLD_ON)
        out.write((store.shopName.ifBlank { "RETAIL STORE" } + "\n").toByteArray())
        out.write(CMD_BOLD_OFF)

        if (!store.phone.isNullOrBlank()) {
            out.write("Tel: ${store.phone}\n".toByteArray())
        }
        if (!store.gstin.isNullOrBlank()) {
            out.write("GST: ${store.gstin}\n".toByteArray())
        }
        out.write(singleDivider.toByteArray())
        out.write(CMD_ALIGN_LEFT)

        // 2. Meta info
        out.write("Bill: ${bill.summary.billNo}\n".toByteArray())
        // The date and the hour:minute text sit at opposite edges. Their 10 + 5 characters leave
        // 13 spaces of padding.
        out.write(twoColumnRow(bill.summary.billDate.take(10), bill.summary.billDate.drop(11).take(5), 28).toByteArray())
        if (bill.summary.customerName.isNotBlank() && bill.summary.customerName != "Walk-in") {
            // "Cust: " plus at most 20 name characters fits in 26 of the 28 columns.
            out.write("Cust: ${bill.summary.customerName.take(20)}\n".toByteArray())
        }
        out.write(singleDivider.toByteArray())

        // 3. Itemized Rows
        out.write(CMD_BOLD_ON)
        // Heading aligns with the rows: 9 name + 1 space + 4 qty + 6 rate + 8 amount = 28.
        out.write("ITEM       QTY  RATE     AMT\n".toByteArray())
        out.write(CMD_BOLD_OFF)
        out.write(singleDivider.toByteArray())

        var totalQty = 0.0
        bill.lines.forEach { line ->
            totalQty += line.quantity
            // Quantity and rate print whole or with two decimals, so 0.5 KG at 45.50 prints as
            // "0.50" and "45.50", which multiply to the amount.
            val qty = figureText(line.quantity).padStart(4)
            // Unlike the 58 mm layout, the rate also goes through figureText, so 95.0 prints "95"
            // and 45.5 prints "45.50".
            val rate = figureText(line.rate).padStart(6)
            val amt = "%.2f".format(Locale.US, line.totalAmount).padStart(8)

            // A name of up to 9 characters is padded to 9, and one space is written before the
            // numbers.
            if (line.name.length <= 9) {
                val nameCol = line.name.padEnd(9)
                out.write("$nameCol $qty$rate$amt\n".toByteArray())
            } else {
                out.write("${line.name}\n".toByteArray())
                // Ten spaces stand in for the 9-character name column plus its separator,
                // keeping numbers under their headings.
                val spaceCol = " ".repeat(10)
                out.write("$spaceCol$qty$rate$amt\n".toByteArray())
            }
        }

        // 4. Footer Summary
        out.write(singleDivider.toByteArray())
        // The summed quantity also goes through figureText, so the sample bill's 2 + 1 + 1 prints
        // "4".
        out.write(twoColumnRow("Items: ${bill.lines.size}", "Qty: ${figureText(totalQty)}", 28).toByteArray())
        out.write(twoColumnRow("Subtotal", "Rs.${"%.2f".format(Locale.US, bill.grossAmount)}", 28).toByteArray())

        if (bill.discountAmount > 0) {
            out.write(twoColumnRow("Discount", "-Rs.${"%.2f".format(Locale.US, bill.discountAmount)}", 28).toByteArray())
        }
        if (bill.taxAmount > 0) {
            out.write(twoColumnRow("GST Tax", "Rs.${"%.2f".format(Locale.US, bill.taxAmount)}", 28).toByteArray())
        }
        out.write(singleDivider.toByteArray())

        out.write(CMD_BOLD_ON)
        // NET TOTAL is only bold in this layout, padded to the full 28 columns.
        out.write(twoColumnRow("NET TOTAL", "Rs. ${"%.2f".format(Locale.US, bill.summary.finalAmount)}", 28).toByteArray())
        out.write(CMD_BOLD_OFF)
        out.write(singleDivider.toByteArray())

        out.write(twoColumnRow("Paid (${bill.summary.paymentMode})", "Rs.${"%.2f".format(Locale.US, bill.summary.paidAmount)}", 28).toByteArray())
        if (bill.summary.dueAmount > 0) {
            // The due row is labelled just "Due" and printed only when the amount is above zero.
            out.write(twoColumnRow("Due", "Rs.${"%.2f".format(Locale.US, bill.summary.dueAmount)}", 28).toByteArray())
        }
        out.write(singleDivider.toByteArray())

        // 5. Footer
        out.write(CMD_ALIGN_CENTER)
        val footer = store.footerText.ifBlank { "Thank you! Visit again." }
        out.write("$footer\n".toByteArray())
        out.write("RenbeLio POS\n".toByteArray())

        out.write(CMD_FEED_AND_CUT)
    }

    /**
     * Whole figures print without decimals and others with two, as the cart shows quantities: 2.0
     * gives "2" and 0.4 gives "0.40".
     */
    private fun figureText(value: Double): String =
        if (value % 1.0 == 0.0) value.toLong().toString() else "%.2f".format(Locale.US, value)

    /** Joins left and right text, padding the gap with spaces to fill the row width */
    private fun twoColumnRow(left: String, right: String, totalWidth: Int): String {
        // The gap is whatever width the two texts leave, counted in characters. For example,
        // "Subtotal" (8) and "Rs.375.00" (9) at width 28 get 11 spaces. When they exactly fill or
        // overrun the width, a single space joins them, so the row is at least one column longer
        // than totalWidth.
        val remaining = totalWidth - left.length - right.length
        return if (remaining > 0) {
            val padding = " ".repeat(remaining)
            "$left$padding$right\n"
        } else {
            "$left $right\n"
        }
    }

    /** Sends already formatted raw bytes to the printer at the given MAC address. */
    suspend fun printRawBytes(macAddress: String, data: ByteArray): Result<Boolean> = withContext(Dispatchers.IO) {
        // Any exception from the send becomes Result.failure carrying the IllegalStateException
        // message built below. Success always carries true.
        runCatching {
            sendToBluetoothDevice(macAddress, data)
            true
        }
    }

    /**
     * Writes bytes to the paired device over Bluetooth Classic SPP.
     * Falls back to the reflective createRfcommSocket(1) channel when the SPP connection fails.
     */
    internal fun sendToBluetoothDevice(macAddress: String, data: ByteArray) {
        // These checks run before the try block, so their exceptions reach printRawBytes with
        // their own messages and are not wrapped in the connect-error text.
        val adapter = getBluetoothAdapter()
            ?: throw IllegalStateException("Bluetooth is not available on this device")

        if (!adapter.isEnabled) {
            throw IllegalStateException("Bluetooth is turned off. Please turn on Bluetooth.")
        }

        if (!hasBluetoothPermission()) {
            throw IllegalStateException("Bluetooth permission not granted. Please allow Nearby Devices / Bluetooth permission.")
        }

        val device = try {
            // getRemoteDevice rejects a badly formed address with an exception, which is rethrown
            // with the address and its message.
            adapter.getRemoteDevice(macAddress)
        } catch (e: Exception) {
            throw IllegalStateException("Invalid Bluetooth MAC address: $macAddress (${e.message})")
        }

        // One socket variable serves both connection attempts and the finally block. connectError
        // records only the second attempt's failure.
        var socket: BluetoothSocket? = null
        var connectError: Exception? = null

        try {
            // Cancel discovery to free radio channel before connect
            try {
                // Any failure to cancel discovery is ignored, so connecting still goes ahead.
                adapter.cancelDiscovery()
            } catch (e: Exception) {
                // ignore cancellation issues (permission blocked or not discovering)
            }

            // Attempt 1: Standard SPP UUID (Serial Port Profile)
            var isConnected = false
            try {
                // The first attempt uses the SPP UUID. If it fails, the half-open socket is closed
                // and that exception is dropped before the channel-1 attempt.
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID)
                socket.connect()
                isConnected = true
            } catch (e: Exception) {
                try {
                    socket?.close()
                } catch (ignored: Exception) {}
            }

            // Attempt 2: Reflection fallback on RFCOMM channel 1
            if (!isConnected) {
                try {
                    // The fallback looks up createRfcommSocket(int) by reflection and opens
                    // channel 1. A failure here is kept in connectError for the final message.
                    val method = device.javaClass.getMethod("createRfcommSocket", Int::class.javaPrimitiveType)
                    socket = method.invoke(device, 1) as BluetoothSocket
                    socket.connect()
                    isConnected = true
                } catch (e: Exception) {
                    connectError = e
                }
            }

            // A return inside try still runs finally, so the socket is closed only after the whole
            // buffer has been written and flushed.
            if (isConnected && socket != null) {
                val outputStream = socket.outputStream
                outputStream.write(data)
                outputStream.flush()
                return
            } else {
                // This throw is caught by the catch just below and rethrown with the printer name
                // added.
                throw connectError ?: IllegalStateException("Could not establish Bluetooth socket")
            }
        } catch (e: Exception) {
            // Reading the name can throw, for example SecurityException, so the MAC address is
            // used as the label instead.
            val printerName = try {
                device.name ?: macAddress
            } catch (ignored: Exception) {
                macAddress
            }
            // The message prefers the fallback's connect error. Write or flush failures leave
            // connectError null, so their own message is used.
            throw IllegalStateException("Cannot connect to printer '$printerName': ${connectError?.message ?: e.message}. Ensure printer is powered on and within range.")
        } finally {
            try {
                // The socket is closed on every path, success or failure, and any error while
                // closing is ignored.
                socket?.close()
            } catch (ignored: Exception) {}
        }
    }
}
