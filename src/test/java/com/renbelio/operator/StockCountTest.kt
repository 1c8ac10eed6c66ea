/*
 * Drives the stock-count screen through its UI to test counting by scan and search, editing and
 * removing rows, filtering, saving, printing a slip and sending audits to the PC. CountingTest
 * adds the shared steps on top of AppTest and hands it the gateway address. StockCountTest gives
 * no address and checks LocalStoreDatabase and the paired printer. PcStockCountTest gives GATEWAY
 * and checks what the gateway received.
 */
package com.renbelio.operator

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.renbelio.operator.data.local.LocalStoreDatabase
import com.renbelio.operator.data.local.PrinterConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

abstract class CountingTest(gatewayAddress: String? = null) : AppTest(gatewayAddress) {
    fun openStockCount() {
        toBilling()
        click("Stock Count")
        // Waiting for a zero total means the screen is open with an empty session before any rows
        // are added.
        waitFor("Total Audited: 0 items")
    }

    fun scan(code: String) {
        app.onNodeWithContentDescription("Scan barcode").performClick()
        answerScan(code)
    }

    fun searchAndAdd(query: String, name: String) {
        app.onNode(hasSetTextAction() and hasText("Search or type a barcode")).performTextInput(query)
        click(name)
    }

    fun saveAudit(autoAdjust: Boolean) {
        if (autoAdjust) {
            reveal(isToggleable())
            until { app.onAllNodes(isToggleable()).fetchSemanticsNodes().isNotEmpty() }
            // Index 0 assumes the auto-adjust switch is the first toggleable node, and the node is
            // scrolled into view before the click.
            app.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        }
        // Approval is clicked before the save, and the wait for "Saved " text keeps callers from
        // reading the saved state too early.
        click("APPROVE APPROVAL")
        click("Save Audit", substring = true)
        waitFor("Saved ", substring = true)
    }
}

class StockCountTest : CountingTest() {
    @Test
    fun countedByScanAndSearchThenAdjustedAndFiltered() {
        openStockCount()
        scan("8901234567894")
        waitFor("Scanned: Sugar Refined 1kg (+1)")
        scan("8901234567894")
        waitFor("2.0")
        searchAndAdd("bread", "Wheat Bread 400g")
        searchAndAdd("milk", "Fresh Milk 500ml")
        // Both scans of Sugar share one row, so with bread and milk there are 3 rows.
        waitFor("Total Audited: 3 items")
        // The list stays on the row it showed (Sugar) as newer rows go in above it.
        click("Edit", 0)
        val count = app.onNode(hasSetTextAction() and hasText("Counted Stock"))
        count.performTextClearance()
        count.performTextInput("30")
        app.onNode(hasSetTextAction() and hasText("Count Notes (Optional)")).performTextInput("shelf 2 only")
        click("Save Row Entry")
        // A count of 30 against a system stock of 60 gives 30 - 60 = -30, which is a shortage.
        waitFor("System: 60.0 · shelf 2 only")
        waitFor("SHORTAGE (-30.0)")
        click("Remove", 0)
        waitFor("Total Audited: 2 items")
        // A + then a - on the first row leaves its count unchanged, so both rows are still
        // mismatches for the filters below.
        click("+", 0)
        click("-", 0)
        val counted = listOf("Wheat Bread 400g", "Fresh Milk 500ml")
        click("Mismatch (2)")
        until { counted.any { shows(it) } }
        click("Matched (0)")
        until { counted.none { shows(it) } }
        click("All (2)")
        until { counted.any { shows(it) } && !shows("Sugar Refined 1kg") }
    }

    @Test
    fun auditIsSavedWithStockAdjustedPrintedAndCleared() {
        Printer.pair()
        val db = singleton<LocalStoreDatabase>()
        // With autoPrint off, the slip goes out only when Print Slip is clicked, which happens
        // after the connection is opened.
        db.savePrinterConfig(PrinterConfig(bluetoothMac = Printer.MAC, autoPrint = false))
        openStockCount()
        scan("8901234567894")
        scan("8901234567894")
        waitFor("2.0")
        saveAudit(autoAdjust = true)
        // Auto-adjust set the stock to the counted 2.0, and the session holds 1 item because both
        // scans share a row.
        assertEquals(2.0, db.getProductByBarcode("8901234567894")!!.stock, 0.0)
        assertEquals(1, db.getStockAuditSessions().single().totalAudited)
        val slip = Printer.connect()
        click("Print Slip")
        waitFor("Printed Discrepancy Audit Slip on Thermal Printer!")
        val text = slip.toString(Charsets.UTF_8)
        assertTrue(text.contains("PHYSICAL STOCK AUDIT REPORT") && text.contains("Sugar Refined 1kg"))
        click("New Session")
        waitFor("Total Audited: 0 items")
    }
}

class PcStockCountTest : CountingTest(gatewayAddress = GATEWAY) {
    @Test
    fun auditReachesThePc() {
        // The gateway may already hold audits from other tests, so the wait below looks for
        // exactly one more.
        val before = gateway.audits.size
        openStockCount()
        scan("8906001000042")
        // The row goes in once the PC answers; the footer's switch moves with it.
        waitFor("Scanned: Jaggery Cube 1kg (+1)")
        saveAudit(autoAdjust = true)
        until { gateway.audits.size == before + 1 }
        val audit = gateway.audits.last()
        assertEquals("Jaggery Cube 1kg", audit.getAsJsonArray("items")[0].asJsonObject["itemName"].asString)
        // Auto-adjust sets product 104's stock on the PC to the 1.0 counted from the single scan.
        assertEquals(1.0, gateway.product(104)["stock"].asDouble, 0.0)
    }
}
