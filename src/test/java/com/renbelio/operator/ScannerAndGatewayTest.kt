/*
 * Checks that a cancelled scan returns to the screen that opened it and that a later scan from
 * there adds its product. It then calls repository methods for customers, stock audits and bills
 * directly against the gateway, inside runBlocking, unwrapping each Result with getOrThrow so that
 * a failed call fails the test.
 */
package com.renbelio.operator

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.renbelio.operator.data.model.StockCountLineDto
import com.renbelio.operator.data.model.SubmitStockAuditRequest
import com.renbelio.operator.data.repository.OperatorRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ScannerTest : AppTest() {
    @Test
    fun cancelledScanReturnsToTheScreenThatOpenedIt() {
        toBilling()
        app.onNodeWithContentDescription("Scan Barcode").performClick()
        waitFor("Scanning…")
        // A null answer cancels the scan, and the billing header shows again with no bills.
        answerScan(null)
        waitFor("Bills (0)")
        // Billing is still on the back stack: a scan from it lands in its bill.
        app.onNodeWithContentDescription("Scan Barcode").performClick()
        // The product behind this barcode must then appear in the cart.
        answerScan("8901234567890")
        click("Cart")
        waitFor("Fresh Milk 500ml")
    }
}

/** The repository's PC calls that no screen uses yet, answered by the gateway stand-in. */
class GatewayCallsTest : AppTest(gatewayAddress = GATEWAY) {
    @Test
    fun customersAuditSessionsAndMismatchesComeFromTheGateway() = runBlocking {
        val repository = singleton<OperatorRepository>()
        // Customers are searched by a fragment of digits, and exactly one match is expected.
        assertEquals(listOf("Sunita Joshi"), repository.searchCustomers("9922").getOrThrow().map { it.name })
        // Counting 43 against 45 gives -2, and at 92 a unit that is -184, the value the session
        // total must show.
        val line = StockCountLineDto(
            productId = 105, itemName = "Detergent Powder 1kg", systemStock = 45.0, countedStock = 43.0,
            differenceQty = -2.0, unitPrice = 92.0, differenceValue = -184.0, status = "SHORTAGE"
        )
        val saved = repository.submitStockAudit(SubmitStockAuditRequest(auditorName = "Meena", items = listOf(line))).getOrThrow()
        assertEquals(1, saved.mismatchCount)
        // The first session returned must be the audit just saved.
        val session = repository.getStockAuditSessions().getOrThrow().first()
        assertEquals(saved.auditNo, session.auditNo)
        assertEquals(-184.0, session.netDifferenceValue, 0.0)
        val mismatches = repository.getStockAuditMismatches(saved.auditId).getOrThrow()
        assertEquals(listOf("Detergent Powder 1kg"), mismatches.map { it.itemName })
        // Every mismatch must carry the audit's number and its auditor.
        assertTrue(mismatches.all { it.auditNo == saved.auditNo && it.auditorName == "Meena" })
    }

    @Test
    fun sameClientRequestMakesOneBillAndAnUnknownBarcodeIsNotFound() = runBlocking {
        val repository = singleton<OperatorRepository>()
        val request = billRequest(101, "Toor Dal 1kg", 150.0)
        // Submitting the same request twice, with the same clientRequestId, returns the first
        // bill's number and stores only one bill.
        val first = repository.submitBill(request).getOrThrow()
        val again = repository.submitBill(request).getOrThrow()
        assertEquals(first.billNo, again.billNo)
        assertEquals(1, gateway.bills.count { it["clientRequestId"].asString == request.clientRequestId })
        // An unknown barcode gives a failed Result holding NoSuchElementException.
        assertTrue(repository.getProductByBarcode("0000000000000").exceptionOrNull() is NoSuchElementException)
    }
}
