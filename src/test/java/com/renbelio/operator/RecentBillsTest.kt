/*
 * Checks the recent bills list. In standalone mode two local bills are listed newest first, and
 * the older one is reprinted on a paired Bluetooth printer. With a PC gateway the list loads from
 * it, shows Retry while the gateway is stopped, and loads once the gateway is back.
 */
package com.renbelio.operator

import androidx.compose.ui.test.hasText
import com.renbelio.operator.data.local.LocalStoreDatabase
import com.renbelio.operator.data.local.PrinterConfig
import com.renbelio.operator.data.repository.OperatorRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test

class RecentBillsTest : AppTest() {
    /**
     * Creates one bill for the first item and returns to Favourites, so it can be called again;
     * two calls give two bills.
     */
    private fun sellFirstFavourite() {
        click("+", 0)
        click("Cart")
        click("PROCEED TO PAY", substring = true)
        click("Next: Payment")
        click("Create Bill")
        click("New Bill")
        click("Favourites")
    }

    @Test
    fun billsAreListedNewestFirstAndReprinted() {
        Printer.pair()
        singleton<LocalStoreDatabase>().savePrinterConfig(PrinterConfig(bluetoothMac = Printer.MAC, autoPrint = false))
        toBilling()
        sellFirstFavourite()
        sellFirstFavourite()
        click("Bills (2)")
        waitFor("LOC-1002")
        // Collects the top of every bill number node; a smaller top is higher on screen.
        val top = app.onAllNodes(hasText("LOC-", substring = true)).fetchSemanticsNodes().map { it.boundsInRoot.top }
        assertTrue("newest first", top[0] < top[1])
        // The topmost row must be the second bill, LOC-1002, which puts the newest first.
        assertTrue(app.onAllNodes(hasText("LOC-1002")).fetchSemanticsNodes().single().boundsInRoot.top == top[0])
        val printed = Printer.connect()
        // Reprint index 1 belongs to the lower row, the older bill, whose number the printed text
        // must contain.
        click("Reprint", 1)
        waitFor("Receipt printed successfully!")
        assertTrue(printed.toString(Charsets.UTF_8).contains("Bill: LOC-1001"))
    }
}

class PcRecentBillsTest : AppTest(gatewayAddress = GATEWAY) {
    @Test
    fun listComesFromTheGatewayAndRetryWorksOnceItIsBack() {
        // A bill is created through the repository before the UI starts, so the gateway has one to
        // list.
        val created = runBlocking { singleton<OperatorRepository>().submitBill(billRequest(106, "Agarbatti Sandal", 25.0)) }.getOrThrow()
        toBilling()
        // The finally block restarts the gateway on its usual address and port even if a step
        // fails, so the Retry below can succeed.
        gateway.stop()
        try {
            openMenu("Setup") // leave Billing so the list loads while the gateway is away
            app.activity.onBackPressedDispatcher.onBackPressed()
            click("Bills", substring = true)
            waitFor("Retry")
        } finally {
            gateway.start(com.renbelio.stubs.GatewayStub.LAN_ADDRESS, com.renbelio.stubs.GatewayStub.PORT)
        }
        // Once the gateway is back, Retry loads the list, which must show the created bill and no
        // Retry button.
        click("Retry")
        waitFor("Recent Bills")
        waitFor(created.billNo!!)
        assertTrue(!shows("Retry"))
    }
}
