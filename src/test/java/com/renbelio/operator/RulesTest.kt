/*
 * Checks, under Robolectric, rules that sit below the UI: how a gateway address is normalized or
 * refused, how label symbols are rendered into an ESC/POS raster, how a weighed bill line is laid
 * out for two receipt widths, and how a database set up with only the printerType column maps its
 * printer setting. Native graphics mode lets the renderer draw real bitmaps, so the raster can be
 * decoded with ZXing.
 */
package com.renbelio.operator

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.renbelio.operator.data.local.LocalBillDetail
import com.renbelio.operator.data.local.LocalStoreDatabase
import com.renbelio.operator.data.local.StoreProfile
import com.renbelio.operator.data.model.OperatorBillLine
import com.renbelio.operator.data.model.OperatorBillSummaryDto
import com.renbelio.operator.ui.screens.barcodedesigner.BarcodeFormat
import com.renbelio.operator.ui.screens.barcodedesigner.BarcodeRenderer
import com.renbelio.operator.ui.screens.barcodedesigner.LabelElement
import com.renbelio.operator.ui.screens.barcodedesigner.LabelElementType
import com.renbelio.operator.ui.screens.barcodedesigner.LabelTemplate
import com.renbelio.operator.util.ServerUrlProvider
import com.renbelio.operator.util.ThermalPrinterService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RulesTest {
    @Test
    fun gatewayAddressMustBeAPrivateLanAddressOnPort5278() {
        // Whitespace is trimmed, and the scheme, port 5278 and a trailing slash are added; a full
        // URL that already has that port comes back with only the slash added.
        assertEquals("http://10.52.78.1:5278/", ServerUrlProvider.normalizeBaseUrl(" 10.52.78.1 "))
        assertEquals("http://172.20.1.9:5278/", ServerUrlProvider.normalizeBaseUrl("http://172.20.1.9:5278"))
        // Refused in order: empty, a public address, one just past the 172.16/12 private block,
        // another port, https and a host name; each must throw IllegalArgumentException.
        for (refused in listOf("", "8.8.8.8", "172.32.0.1", "10.0.0.1:8080", "https://10.0.0.1:5278", "shop-pc:5278")) {
            assertThrows(IllegalArgumentException::class.java) { ServerUrlProvider.normalizeBaseUrl(refused) }
        }
    }

    /**
     * Renders one element on a 50 x 25 mm label as a single ESC/POS copy and decodes it; offset 10
     * skips ESC @ and the 8-byte GS v 0 header, and 50 bytes by 200 dots comes to 8 dots per mm.
     */
    private fun single(element: LabelElement): Pair<ByteArray, String> {
        val template = LabelTemplate(widthMm = 50f, heightMm = 25f, elements = mutableListOf(element))
        val bytes = BarcodeRenderer.generateEscPosRaster(template, 1)
        return bytes to decodeRaster(bytes, 10, 50, 200, setBitPrints = true)
    }

    @Test
    fun symbolsKeepTheirFormatAndAnInvalidEan13IsDrawnAsCode128() {
        val box = LabelElement(type = LabelElementType.BARCODE, xMm = 4f, yMm = 2f, widthMm = 42f, heightMm = 20f)
        assertEquals("4006381333931", single(box.copy(text = "4006381333931", barcodeFormat = BarcodeFormat.EAN_13)).second)
        // The default "123456" is no EAN-13: it is drawn, as CODE 128, rather than crashing.
        assertEquals("123456", single(box.copy(text = "123456", barcodeFormat = BarcodeFormat.EAN_13)).second)
        assertEquals("SHIRT-42", single(box.copy(text = "SHIRT-42", barcodeFormat = BarcodeFormat.CODE_39)).second)
        // A QR element draws a QR whatever its format field says.
        val qr = LabelElement(type = LabelElementType.QR_CODE, text = "upi://pay?pa=shop@bank", barcodeFormat = BarcodeFormat.CODE_128, xMm = 12f, yMm = 1f, widthMm = 23f, heightMm = 23f)
        assertEquals("upi://pay?pa=shop@bank", single(qr).second)
    }

    @Test
    fun weighedQuantityAndRatePrintAsTheyAreOnNarrowReceipts() {
        // 0.5 kg at 45.5 makes 22.75, and the quantity is expected with two decimals.
        val line = OperatorBillLine(productId = 1, name = "Sugar", barcode = null, quantity = 0.5, rate = 45.5, mrp = 45.5, uom = "KG", hsn = null, totalAmount = 22.75)
        val bill = LocalBillDetail(
            OperatorBillSummaryDto(1, "LOC-1001", "NonGst", 0, "Walk-in", "2026-12-16 10:30:00", 22.75, 22.75, 0.0, "CASH", 1),
            listOf(line), grossAmount = 22.75, discountAmount = 0.0, taxAmount = 0.0, roundOff = 0.0, notes = null
        )
        val printer = ThermalPrinterService(ApplicationProvider.getApplicationContext())
        // ISO-8859-1 keeps one char per byte, so the lines are the receipt rows exactly as sent.
        fun rows(width: Int) = String(printer.formatBillBytes(bill, StoreProfile(), width), Charsets.ISO_8859_1).lines()
        // The two widths lay the row out differently: at 58 the rate keeps one decimal, 45.5, and
        // at 50 it gets two, 45.50, with narrower gaps, so each row must match character for
        // character.
        assertTrue(rows(58).contains("Sugar         0.50  45.5   22.75"))
        assertTrue(rows(50).contains("Sugar     0.50 45.50   22.75"))
    }

    @Test
    fun anInstallFromBeforePrinterRoutingKeepsBillsOnItsPcPrinter() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        context.deleteDatabase(LocalStoreDatabase.DATABASE_NAME)
        // The databases directory may not exist yet, and openOrCreateDatabase does not create
        // parent directories.
        val file = context.getDatabasePath(LocalStoreDatabase.DATABASE_NAME).apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            LocalStoreDatabase(context).onCreate(old)
            old.update("printer_config", ContentValues().apply { put("printerType", "PC_PRINTER") }, null, null)
            old.version = LocalStoreDatabase.DATABASE_VERSION
        }
        // A fresh helper must derive billPrinterTarget from that printerType alone.
        assertEquals("PC_PRINTER", LocalStoreDatabase(context).printerConfig.billPrinterTarget)
    }
}
