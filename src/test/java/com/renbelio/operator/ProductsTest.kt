/*
 * Exercises the product screens: listing and searching the local catalogue, adding and editing
 * products, deleting after a confirmation, opening the label designer from a product, and the same
 * list when a PC gateway supplies it. ProductsTest checks results both on screen and in
 * LocalStoreDatabase, polling with until wherever a write can land after the click. PcProductsTest
 * shows that the PC list is displayed without being stored locally until Sync runs.
 * SlowLanProductsTest delays one search reply so replies arrive in reverse order, and checks that
 * the late reply is dropped.
 */
package com.renbelio.operator

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.renbelio.operator.data.local.LocalStoreDatabase
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ProductsTest : AppTest() {
    /**
     * Finds a text field by its label; hasSetTextAction keeps plain text with the same words from
     * matching.
     */
    private fun field(label: String) = app.onNode(hasSetTextAction() and hasText(label))

    private fun openProducts() {
        toBilling()
        click("Products")
        // Waiting for an item from the catalogue makes sure the list has loaded before a test acts
        // on it.
        waitFor("Amul Butter 100g")
    }

    @Test
    fun catalogueIsListedAndSearched() {
        openProducts()
        field("Search products").performTextInput("salt")
        waitFor("Tata Salt 1kg")
        // The search must also hide the items that do not match, not only show the one that does.
        assertTrue(!shows("Amul Butter 100g"))
    }

    @Test
    fun productIsAddedAndAnotherEditedAndBothStay() {
        openProducts()
        app.onNodeWithContentDescription("Add Product").performClick()
        field("Name").performTextInput("Ragi Flour 1kg")
        field("Barcode / SKU").performTextInput("8906111000013")
        field("Selling Price").performTextInput("62")
        field("Opening Stock").performTextInput("12")
        // The 18% slab is stored split, which is why cgst is asserted below as 9.0, half the rate.
        click("18%")
        click("Save Product")
        waitFor("Product 'Ragi Flour 1kg' added successfully!")
        click("Edit", 0) // the list is by name: Amul Butter 100g first
        field("Name").performTextClearance()
        field("Name").performTextInput("Amul Butter 500g")
        click("Save Product")
        waitFor("Product 'Amul Butter 500g' updated successfully!")
        // Going back and reopening Products reloads the list, so both changes are checked after a
        // reload.
        app.activity.onBackPressedDispatcher.onBackPressed()
        click("Products")
        waitFor("Amul Butter 500g")
        field("Search products").performTextInput("ragi")
        waitFor("Ragi Flour 1kg")
        // Reads the stored row directly; !! fails the test if the barcode was not saved.
        val ragi = singleton<LocalStoreDatabase>().getProductByBarcode("8906111000013")!!
        assertEquals(62.0, ragi.mrp, 0.0) // a blank MRP takes the price
        assertEquals(9.0, ragi.cgst, 0.0)
        assertEquals(12.0, ragi.stock, 0.0)
    }

    @Test
    fun productIsDeletedAfterConfirming() {
        openProducts()
        val db = singleton<LocalStoreDatabase>()
        val count = db.getAllProducts().size
        // The first Delete only asks for confirmation, naming the product.
        click("Delete", 0)
        waitFor("'Amul Butter 100g' will be removed from this device.")
        // The confirming button is the last node labelled Delete, after the Delete of every row.
        click("Delete", app.onAllNodes(hasText("Delete")).fetchSemanticsNodes().size - 1)
        // until polls the database because the removal can complete after the click returns.
        until { db.getAllProducts().size == count - 1 }
        assertTrue(db.getAllProducts().none { it.name == "Amul Butter 100g" })
    }

    @Test
    fun labelOpensTheDesignerFilledWithTheProduct() {
        openProducts()
        field("Search products").performTextInput("Tata Salt")
        // Label on the first search result opens the designer with that product loaded, and its
        // price appears as a TEXT element.
        click("Label", 0)
        waitFor("Loaded 'Tata Salt 1kg' (Barcode: 8901234567810)")
        waitFor("TEXT: MRP - 30/- RS")
    }
}

class PcProductsTest : AppTest(gatewayAddress = GATEWAY) {
    @Test
    fun listComesFromThePcAndSyncCopiesItIntoTheLocalStore() {
        toBilling()
        click("Products")
        waitFor("Toor Dal 1kg")
        val db = singleton<LocalStoreDatabase>()
        // The product shows on screen but is not in the local store, so the list came from the PC.
        assertTrue(db.getAllProducts().none { it.name == "Toor Dal 1kg" })
        click("Sync from PC")
        // Sync must store the product together with its barcode; until polls until it does.
        until { db.getAllProducts().any { it.name == "Toor Dal 1kg" && it.barcode == "8906001000011" } }
    }
}

/** Replies on the LAN can come back out of order: the list follows the latest search. */
class SlowLanProductsTest : AppTest(gatewayAddress = GATEWAY) {
    @Test
    fun aLateReplyToAnOlderSearchIsDropped() {
        toBilling()
        click("Products")
        waitFor("Toor Dal 1kg")
        val search = app.onNode(hasSetTextAction() and hasText("Search products"))
        // A thread-safe list, since the slow callback appends URLs while until reads them.
        val asked = CopyOnWriteArrayList<String>()
        // Only the one-letter search is delayed: its URL contains q=o&, while the later query
        // carries q=oil& and gets no delay.
        overSlowLan(slow = { asked += it; if (it.contains("q=o&")) 1_500 else 0 }) {
            search.performTextInput("o")
            // "oil" is typed once the search for "o" has reached the PC, so its reply is on its way.
            until { asked.any { it.contains("q=o&") } }
            search.performTextInput("il")
            waitFor("Groundnut Oil 1L")
            // Waits for the delayed reply to arrive as well, so the check below sees the screen
            // after both replies.
            until { answered.any { it.contains("q=o&") } }
            // The reply to "o" came back after the one to "oil": none of its other matches show.
            val older = listOf("Toor Dal 1kg", "Poha Thick 500g", "Detergent Powder 1kg")
            // until throws when its 2 s run out, so isFailure means that none of the other matches
            // for o appeared in that time.
            assertTrue(runCatching { until(2_000) { older.any { shows(it) } } }.isFailure)
        }
    }
}
