package com.renbelio.operator

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Billing as a terminal of the shop PC: the gateway stand-in answers. */
class PcBillingTest : AppTest(gatewayAddress = GATEWAY) {
    @Test
    fun headerSearchAndBillGoThroughTheGateway() {
        toBilling()
        waitFor("Sai Krupa Kirana Stores")
        waitFor("LAN ONLINE")
        val before = gateway.bills.size
        val stock = gateway.product(102).get("stock").asDouble
        app.onAllNodes(hasSetTextAction())[0].performTextInput("poha")
        click("Poha Thick 500g")
        click("Cart")
        click("PROCEED TO PAY", substring = true)
        click("Next: Payment")
        click("CASH")
        click("Create Bill")
        waitFor("created", substring = true)
        assertEquals(before + 1, gateway.bills.size)
        val bill = gateway.bills.last()
        assertTrue(bill["deviceId"].asString.startsWith("android-"))
        assertTrue(bill["deviceName"].asString.startsWith("Operator-"))
        assertEquals("Poha Thick 500g", bill.getAsJsonArray("lines")[0].asJsonObject["name"].asString)
        assertEquals(stock - 1, gateway.product(102).get("stock").asDouble, 0.0)
        assertTrue(shows("Bill ${bill["billNo"].asString} created"))
    }
}

/** The PC can't be reached and is not the source of truth: the header offers Standalone. */
class UnreachablePcTest : AppTest(gatewayAddress = "10.52.78.2:5278") {
    @Test
    fun switchToOfflineIsRefusedWithItsMessage() {
        toBilling()
        waitFor("LAN OFFLINE")
        click("Switch to Offline?")
        waitFor("Cannot switch to Standalone mode", substring = true)
        click("OK")
        assertTrue(shows("LAN OFFLINE"))
    }
}

/** The PC is the source of truth and offline: no bill is taken. */
class OfflineSourceOfTruthTest : AppTest(gatewayAddress = "10.52.78.2:5278", pcIsSourceOfTruth = true) {
    @Test
    fun billIsRefusedWhileThePcIsOffline() {
        toBilling()
        waitFor("PC Unreachable")
        click("+", 0)
        click("Cart")
        click("PROCEED TO PAY", substring = true)
        click("Next: Payment")
        click("Create Bill")
        waitFor("⚠ OFFLINE — Cannot submit bill", substring = true)
    }
}

/** The PC saves a bill but its reply is lost on the LAN: the retry is the same bill, kept once. */
class LostReplyTest : AppTest(gatewayAddress = GATEWAY) {
    @Test
    fun retryAfterALostReplyDoesNotBillTwice() {
        toBilling()
        waitFor("LAN ONLINE")
        val before = gateway.bills.size
        app.onAllNodes(hasSetTextAction())[0].performTextInput("poha")
        click("Poha Thick 500g")
        click("Cart")
        click("PROCEED TO PAY", substring = true)
        click("Next: Payment")
        overSlowLan(lose = { it.endsWith("/bills") }) {
            click("Create Bill")
            waitFor("HTTP 504", substring = true)
        }
        assertEquals(before + 1, gateway.bills.size)
        click("OK")
        click("Create Bill")
        waitFor("created", substring = true)
        assertEquals(before + 1, gateway.bills.size)
        assertTrue(shows("Bill ${gateway.bills.last()["billNo"].asString} created"))
    }
}
