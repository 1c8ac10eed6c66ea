/*
 * Drives the Billing and Checkout screens in Standalone mode through their visible text and
 * content descriptions, starting from the clean settings store that AppTest sets up. BillingTest
 * covers search, scanning, favourites, photos and cart arithmetic. CheckoutTest goes through
 * payment, then checks the local store and the bytes sent to a fake Bluetooth printer. Each test
 * calls toBilling to get past Splash, and it reads the store through singleton so it sees the same
 * instance the screens write to.
 */
package com.renbelio.operator

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.renbelio.operator.data.local.LocalStoreDatabase
import com.renbelio.operator.data.local.PrinterConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Billing in Standalone, on the device's own store. */
class BillingTest : AppTest() {
    /**
     * Types into the first node that accepts text, which these tests take to be the product search
     * field.
     */
    private fun search(text: String) {
        app.onAllNodes(hasSetTextAction())[0].performTextInput(text)
    }

    /**
     * After the product is added, switching to Favourites and searching for a term with no match
     * must show the empty-search hint.
     */
    @Test
    fun searchAddsToBillAndEmptySearchShowsHint() {
        toBilling()
        search("Sugar")
        click("Sugar Refined 1kg")
        click("Cart")
        waitFor("Items in Bill (1)")
        click("Favourites")
        search("zzz")
        waitFor("No products matching 'zzz'")
    }

    /**
     * answerScan returns the code as the scanner's SCAN_RESULT. A known code adds its product,
     * while an unknown one raises a dialog that OK removes.
     */
    @Test
    fun scannedCodeLandsInBillAndUnknownCodeIsReported() {
        toBilling()
        app.onNodeWithContentDescription("Scan Barcode").performClick()
        answerScan("8901234567894")
        click("Cart")
        waitFor("Sugar Refined 1kg")
        app.onNodeWithContentDescription("Scan Barcode").performClick()
        answerScan("0000000")
        waitFor("Barcode '0000000' not found in store")
        click("OK")
        assertTrue(!shows("not found", substring = true))
    }

    @Test
    fun favouritesAndAllProductsAddAndRemove() {
        toBilling()
        // Two + presses and one - on the first favourite leave it at 1, and one + on the second
        // All Products entry adds another line: 2 lines, 2 items.
        click("+", 0)
        click("+", 0)
        click("-", 0)
        click("All Products")
        click("+", 1)
        click("Cart")
        waitFor("Items in Bill (2)")
        waitFor("2 Items", substring = true)
    }

    @Test
    fun manageFavouritesMarksAndUnmarks() {
        toBilling()
        openMenu("Manage Favourites")
        val db = singleton<LocalStoreDatabase>()
        // Of the 18 seeded products the first 16 are favourites; the list is by name.
        val dairyMilk = db.getAllProducts().first { it.name == "Dairy Milk Chocolate" }
        assertTrue(dairyMilk.id !in db.favoriteProductIds)
        // Remove takes the first favourite in the list, not necessarily Dairy Milk, so only the
        // count returning to 16 is checked.
        app.onAllNodesWithContentDescription("Add Favorite")[0].performClick()
        until { dairyMilk.id in db.favoriteProductIds }
        app.onAllNodesWithContentDescription("Remove Favorite")[0].performClick()
        until { db.favoriteProductIds.size == 16 }
    }

    @Test
    fun pickedPhotoIsKeptAndMarked() {
        toBilling()
        click("Photo", 0)
        click("Pick image")
        // The picked URI is stored exactly as given, and it must be the only photo entry in the
        // store.
        answerStartedActivity(Intent().setData(Uri.parse("content://media/external/images/media/7")))
        waitFor("Photo ✓")
        val db = singleton<LocalStoreDatabase>()
        assertEquals("content://media/external/images/media/7", db.favoriteImageMap.values.single())
    }

    @Test
    fun cartQuantityRemoveClearAndTotals() {
        toBilling()
        click("+", 0)
        click("+", 1)
        click("Cart")
        waitFor("Items in Bill (2)")
        // Raising the first line to 2 makes 3 items in all.
        click("+", 0)
        waitFor("3 Items · Walk-in Customer")
        // 2 x 45 + 30, no tax on either: 120 payable.
        waitFor("₹120.00")
        click("View tax breakdown")
        waitFor("BILL BREAKDOWN")
        assertTrue(shows("Gross Total"))
        click("Close")
        // Removing one line leaves one, and Clear All then empties the bill.
        app.onNodeWithContentDescription("Remove Wheat Bread 400g").performClick()
        waitFor("Items in Bill (1)")
        click("Clear All")
        waitFor("The bill is empty")
    }
}

/** Checkout in Standalone: the bill, its lines and the lowered stock land in the local store. */
class CheckoutTest : AppTest() {
    /**
     * With a customer, this flips the only toggleable node and types the name, then the mobile
     * number, into the second and third text fields; onNode fails if more than one toggleable node
     * is on screen.
     */
    private fun checkout(customer: Pair<String, String>?, mode: String) {
        click("Cart")
        click("PROCEED TO PAY", substring = true)
        if (customer != null) {
            app.onNode(androidx.compose.ui.test.isToggleable()).performClick()
            app.onAllNodes(hasSetTextAction())[1].performTextInput(customer.first)
            app.onAllNodes(hasSetTextAction())[2].performTextInput(customer.second)
        }
        click("Next: Payment")
        click(mode)
        click("Create Bill")
    }

    /**
     * On a clean store the first bill is LOC-1001, and the sold unit lowers the product's stock by
     * exactly 1.
     */
    @Test
    fun customerBillIsStoredWithItsLinesAndStockLowered() {
        toBilling()
        val db = singleton<LocalStoreDatabase>()
        val sugar = db.getAllProducts().first { it.name == "Sugar Refined 1kg" }
        app.onAllNodes(hasSetTextAction())[0].performTextInput("Sugar")
        click("Sugar Refined 1kg")
        checkout("Asha More" to "9800011122", "UPI")
        waitFor("Bill LOC-1001 created")
        val bill = db.getRecentBills().single()
        assertEquals("LOC-1001", bill.billNo)
        assertEquals("Asha More", bill.customerName)
        assertEquals("UPI", bill.paymentMode)
        assertEquals(listOf("Sugar Refined 1kg"), db.getBillDetail(bill.billId)!!.lines.map { it.name })
        assertEquals(sugar.stock - 1, db.getProductById(sugar.id)!!.stock, 0.0)
    }

    @Test
    fun billIsPrintedAutomaticallyAndAgainOnRequestThenANewBillStarts() {
        // The printer is paired and its config is saved with autoPrint on before Billing is
        // reached.
        Printer.pair()
        val db = singleton<LocalStoreDatabase>()
        db.savePrinterConfig(PrinterConfig(bluetoothMac = Printer.MAC, bluetoothName = Printer.NAME, autoPrint = true))
        toBilling()
        click("+", 0)
        // Each connect resets the shared socket and returns a fresh buffer, so the automatic print
        // and the reprint are read separately.
        val autoPrinted = Printer.connect()
        checkout(null, "CASH")
        waitFor("Bill LOC-1001 created")
        until { autoPrinted.toString(Charsets.UTF_8).contains("NET TOTAL") }
        assertTrue(autoPrinted.toString(Charsets.UTF_8).contains("Bill: LOC-1001"))
        val reprinted = Printer.connect()
        click("Print")
        until { reprinted.toString(Charsets.UTF_8).contains("Bill: LOC-1001") }
        // New Bill must leave one bill in the list and an empty cart.
        click("New Bill")
        waitFor("Bills (1)")
        click("Cart")
        waitFor("The bill is empty")
    }
}
