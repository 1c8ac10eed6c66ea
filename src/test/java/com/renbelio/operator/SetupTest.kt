/*
 * Drives the Setup screen: choosing standalone billing, testing and saving a typed or scanned
 * gateway address, saving the store profile and printing a test receipt, asking for the Bluetooth
 * permission and choosing printers, and, in PcSetupTest, the rules that apply once a PC is
 * connected. Results are checked on screen and in storage: stored reads the DataStore preferences,
 * LocalStoreDatabase holds the profile and printer config, and Printer.connect or the gateway's
 * spool file collects the printed bytes. until polls wherever storage is written after a click
 * returns.
 */
package com.renbelio.operator

import android.Manifest
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.renbelio.operator.data.local.LocalStoreDatabase
import com.renbelio.operator.di.AppModule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SetupTest : AppTest() {
    /**
     * Takes one snapshot of the preferences; until calls it repeatedly, so each call reads the
     * latest value.
     */
    private fun stored() = runBlocking { AppModule.provideDataStore(context()).data.first() }

    private fun typeAddress(address: String) {
        click("Connect to PC")
        val field = app.onNode(hasSetTextAction() and hasText("Server Address"))
        field.performTextClearance()
        // The field is cleared first because it may still hold an earlier address.
        field.performTextInput(address)
    }

    @Test
    fun standaloneStartsBilling() {
        toBilling()
        openMenu("Setup")
        click("Start Billing")
        waitFor("STANDALONE")
        until { stored()[stringPreferencesKey("app_mode")] == "STANDALONE" }
    }

    @Test
    fun typedAddressIsTestedSavedAndConnected() {
        toBilling()
        openMenu("Setup")
        typeAddress("10.52.78.1:8080")
        click("Test Connection")
        // Test Connection refuses any port other than 5278 with this message.
        waitFor("Connection failed: RenbeLio Gateway must use port 5278.")
        typeAddress(GATEWAY)
        click("Test Connection")
        waitFor("Connection successful: Sai Krupa Kirana Stores")
        click("Save & Connect")
        waitFor("Sai Krupa Kirana Stores")
        assertTrue(shows("LAN ONLINE"))
        // Saving stores the address normalized, with scheme and trailing slash, and switches the
        // mode to CONNECTED_PC.
        assertEquals("http://$GATEWAY/", stored()[stringPreferencesKey("server_url")])
        assertEquals("CONNECTED_PC", stored()[stringPreferencesKey("app_mode")])
    }

    @Test
    fun scannedSetupQrStartsTheConnectionTest() {
        toBilling()
        openMenu("Setup")
        click("Connect to PC")
        click("Scan QR Code")
        // A scanned setup QR holding a full URL runs the connection test without Test Connection
        // being clicked.
        answerScan("http://$GATEWAY")
        waitFor("Connection successful: Sai Krupa Kirana Stores")
    }

    @Test
    fun storeProfileIsSavedAndPrintedOnTheTestReceipt() {
        Printer.pair()
        toBilling()
        openMenu("Setup")
        val shopName = app.onNode(hasSetTextAction() and hasText("Shop Name"))
        shopName.performTextClearance()
        shopName.performTextInput("Ganesh General Stores")
        click("Save Profile")
        waitFor("Store profile updated successfully!")
        // The profile lands in LocalStoreDatabase, and the test receipt below must print it.
        assertEquals("Ganesh General Stores", singleton<LocalStoreDatabase>().storeProfile.shopName)
        // Selects the paired printer by its exact label, so the test receipt goes to it.
        click("Counter BT (${Printer.MAC})", substring = false)
        val received = Printer.connect()
        click("Test Receipt")
        waitFor("Test print sent successfully!")
        assertTrue(received.toString(Charsets.UTF_8).contains("Ganesh General Stores"))
        click("Preview")
        // The preview uses the 58 mm width and shows the new shop name as well.
        waitFor("Receipt Preview (58 mm)")
        assertTrue(shows("Ganesh General Stores", substring = true))
    }

    @Test
    fun printersAreAskedForChosenAndKept() {
        Printer.pair()
        // The permission starts out denied, so Allow Bluetooth must request it, and the shadow
        // records that request.
        shadowOf(app.activity.application).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        toBilling()
        openMenu("Setup")
        click("Allow Bluetooth")
        val request = shadowOf(app.activity).lastRequestedPermission
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, request.requestedPermissions.single())
        // Granting the permission lets Refresh Paired list the paired printer.
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        click("Refresh Paired")
        click("Counter BT (${Printer.MAC})", 0)
        click("Add Manually")
        app.onNode(hasSetTextAction() and hasText("Printer Name")).performTextInput("Label TSC")
        // The MAC is typed in lower case but kept in upper case, as asserted below, and this
        // manual printer replaces the paired one chosen above.
        app.onNode(hasSetTextAction() and hasText("MAC Address")).performTextInput("aa:bb:cc:dd:ee:01")
        click("Add")
        click("80 mm")
        // The first toggleable switch, once scrolled into view, turns autoPrint off.
        app.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        val db = singleton<LocalStoreDatabase>()
        until { db.printerConfig.paperWidth == 80 && !db.printerConfig.autoPrint }
        val config = db.printerConfig
        assertEquals("AA:BB:CC:DD:EE:01", config.bluetoothMac)
        assertEquals("Label TSC", config.bluetoothName)
        // The barcode printer was never chosen: it falls back to the bill printer.
        assertEquals("AA:BB:CC:DD:EE:01", config.barcodeBluetoothMac)
        val label = Printer.connect()
        click("Test Label")
        waitFor("Test barcode label printed successfully!")
        // The test label is TSPL at the default 50 x 25 mm size, and the buffer was connected
        // before the click.
        assertTrue(label.toString(Charsets.US_ASCII).startsWith("SIZE 50 mm, 25 mm"))
    }
}

class PcSetupTest : AppTest(gatewayAddress = GATEWAY) {
    @Test
    fun standaloneIsRefusedOnceAPcHasBeenConnected() {
        toBilling()
        openMenu("Setup")
        click("Standalone")
        click("Start Billing")
        waitFor("Cannot switch to Standalone mode", substring = true)
        assertTrue(shows("Start Billing"))
    }

    @Test
    fun sourceOfTruthIsToggledAndKept() {
        toBilling()
        openMenu("Setup")
        // The first switch here is the source-of-truth setting, and until waits for it to be
        // stored as true.
        app.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        until { runBlocking { AppModule.provideDataStore(context()).data.first()[booleanPreferencesKey("pc_is_source_of_truth")] } == true }
        app.activity.onBackPressedDispatcher.onBackPressed()
        openMenu("Setup")
        // Reopening Setup must show the stored ON state.
        waitFor("ON — App shows OFFLINE if PC is unreachable. No local fallback.")
    }

    @Test
    fun pcPrinterIsChosenAndGetsTheTestReceipt() {
        toBilling()
        openMenu("Setup")
        // A tap made while Setup still loads the stored config can be overwritten by it: tap again.
        until {
            if (!shows("Refresh PC Printers")) app.onAllNodes(hasText("PC Printer"))[0].performScrollTo().performClick()
            shows("Refresh PC Printers")
        }
        click("Refresh PC Printers")
        // Picks the PC printer by name and type, and the spool named after it receives its output.
        click("Counter Receipt (THERMAL_RECEIPT)")
        val spool = gateway.spoolFile("Counter Receipt")
        val before = if (spool.toFile().exists()) spool.toFile().length() else 0L
        // Waits for the choice to be stored, so the test receipt is routed to that printer.
        until { singleton<LocalStoreDatabase>().printerConfig.billPcPrinterName == "Counter Receipt" }
        click("Test Receipt")
        waitFor("Test print sent successfully!")
        // Polls until the spool grows, then checks its text for the test bill number.
        until { spool.toFile().length() > before }
        assertTrue(String(spool.toFile().readBytes(), Charsets.UTF_8).contains("Bill: TEST-001"))
    }
}
