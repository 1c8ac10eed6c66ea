/*
 * Drives the label designer through the UI and checks what it saves and prints. decodeRaster turns
 * a 1-bit raster cut from printed bytes back into pixels and reads it with ZXing, so the tests
 * check the printed symbol rather than the screen. DesigningTest adds openDesigner, which every
 * test here calls, and savedTemplate, which parses the template JSON from shared preferences, so
 * each read follows a Save click. DesignerTest prints over Bluetooth as TSPL, while PcDesignerTest
 * prints through the gateway and reads the ESC/POS job back from its spool file.
 */
package com.renbelio.operator

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import com.google.gson.Gson
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.renbelio.operator.data.local.LocalStoreDatabase
import com.renbelio.operator.data.local.PrinterConfig
import com.renbelio.operator.ui.screens.barcodedesigner.LabelElementType
import com.renbelio.operator.ui.screens.barcodedesigner.LabelTemplate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Reads the first symbol in a 1-bit raster (TSPL: a 0 bit prints; ESC/POS: a 1 bit prints). */
fun decodeRaster(data: ByteArray, offset: Int, widthBytes: Int, height: Int, setBitPrints: Boolean): String {
    // Builds one ARGB pixel per dot, row by row over widthBytes * 8 columns; index i splits into x
    // = i % columns and y = i / columns, so with widthBytes 50, i = 409 gives x = 9, y = 1.
    val pixels = IntArray(widthBytes * 8 * height) { i ->
        val x = i % (widthBytes * 8)
        val y = i / (widthBytes * 8)
        // Bits are read most significant first: x = 9 takes byte 1 of its row and mask 0x80 shr 1
        // = 0x40. Infix and binds tighter than !=, so the masked byte is what gets compared with
        // zero.
        val bit = data[offset + y * widthBytes + x / 8].toInt() and (0x80 shr (x % 8)) != 0
        // A dot is black when its bit equals setBitPrints, which lets one decoder serve both
        // printer languages despite their opposite polarity.
        if (bit == setBitPrints) 0xFF000000.toInt() else 0xFFFFFFFF.toInt()
    }
    // ZXing binarizes the grayscale image and tries every format it knows; decode throws when no
    // symbol is found, which fails the calling test.
    return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(widthBytes * 8, height, pixels)))).text
}

/**
 * The optional gateway address goes straight to AppTest, so each subclass chooses between
 * standalone and a PC connection.
 */
abstract class DesigningTest(gatewayAddress: String? = null) : AppTest(gatewayAddress) {
    fun openDesigner() {
        toBilling()
        click("Labels")
        // The label is ready once it carries the shop's name.
        waitFor("TEXT: My Retail Store")
    }

    /**
     * Parses the JSON stored under saved_label_template; callers click Save before each read so
     * the stored copy reflects the current designer state.
     */
    fun savedTemplate(): LabelTemplate = Gson().fromJson(
        context().getSharedPreferences("barcode_designer_prefs", 0).getString("saved_label_template", null), LabelTemplate::class.java
    )
}

class DesignerTest : DesigningTest() {
    @Test
    fun customSizeIsSavedRestoredAndPrintedAsTsplWithCopies() {
        Printer.pair()
        singleton<LocalStoreDatabase>().savePrinterConfig(PrinterConfig(bluetoothMac = Printer.MAC, autoPrint = false))
        openDesigner()
        click("38 x 25 mm")
        // The 38 x 25 preset shows a border frame, which later proves that the reopened label did
        // not fall back to that preset.
        waitFor("BORDER_FRAME: ")
        click("50 x 25 mm")
        click("Custom")
        val width = app.onNode(hasSetTextAction() and hasText("Width mm"))
        width.performTextClearance()
        width.performTextInput("60")
        click("Apply")
        click("Save")
        waitFor("Label Template Saved Successfully!")
        // Only the width was edited, and Apply followed by Save must persist 60 mm.
        assertEquals(60f, savedTemplate().widthMm)
        app.activity.onBackPressedDispatcher.onBackPressed()
        click("Labels")
        // Leaving and reopening the designer must restore the saved custom width rather than a
        // preset.
        waitFor("60.0")
        assertTrue(shows("BORDER_FRAME: ").not())
        // Connecting before Print lets the returned buffer collect the bytes of this job.
        val printed = Printer.connect()
        click("Print")
        // + raises the copy count from 1 to 2, which must appear as the first argument of PRINT
        // 2,1.
        click("+")
        waitFor("2 copies")
        click("Print", 1)
        waitFor("Printed 2 label(s) via", substring = true)
        val bytes = printed.toByteArray()
        // ISO-8859-1 maps each byte to exactly one char, so an index in text is also a byte
        // offset; the raster offset below relies on that.
        val text = String(bytes, Charsets.ISO_8859_1)
        assertTrue(text.startsWith("SIZE 60 mm, 25 mm\r\n"))
        assertTrue(text.endsWith("PRINT 2,1\r\n"))
        // The header reads BITMAP x,y,widthBytes,height,mode, and the raster starts right after
        // the comma that follows mode 0.
        val header = Regex("BITMAP 0,0,(\\d+),(\\d+),0,").find(text)!!
        val (widthBytes, height) = header.destructured
        // The printed barcode must read back as 123456, the designer's default barcode text.
        assertEquals("123456", decodeRaster(bytes, header.range.last + 1, widthBytes.toInt(), height.toInt(), setBitPrints = false))
    }

    @Test
    fun elementsAreAddedMovedResizedEditedDeletedAndUndone() {
        openDesigner()
        click("TEXT")
        val text = app.onNode(hasSetTextAction() and hasText("Text"))
        text.performTextClearance()
        text.performTextInput("FESTIVE OFFER")
        click("→")
        click("Properties")
        click("Bold")
        click("Apply")
        click("Save")
        // The new element is found by its text, and its id is kept so it can be found again after
        // it moves.
        val added = savedTemplate().elements.first { it.text == "FESTIVE OFFER" }
        assertEquals(5.5f, added.xMm, 0.01f)
        assertTrue(!added.isBold)

        // Drag the text 10 mm right and 4 mm down, then widen it by 6 mm: the touch slop at the
        // start of each drag is not applied.
        val canvas = app.onNodeWithTag("labelCanvas")
        // The canvas spans the 50 mm label width, so a 500 px canvas gives 10 px per mm; every
        // swipe point is converted with this factor.
        val pxPerMm = canvas.fetchSemanticsNode().size.width / 50f
        canvas.performTouchInput {
            // The swipe starts 2 mm inside the element's top-left corner so that it grabs this
            // element, and ends 10 mm further right and 4 mm further down.
            swipe(Offset((added.xMm + 2f) * pxPerMm, (added.yMm + 2f) * pxPerMm), Offset((added.xMm + 12f) * pxPerMm, (added.yMm + 6f) * pxPerMm), 500)
        }
        app.onNodeWithTag("resizeHandle").performTouchInput { swipe(center, center + Offset(6f * pxPerMm, 0f), 500) }
        click("Save")
        val moved = savedTemplate().elements.first { it.id == added.id }
        // Each range ends at the full drag distance and allows less, so a drag that is shortened
        // at its start still passes.
        assertTrue("moved right: ${moved.xMm}", moved.xMm in added.xMm + 6f..added.xMm + 10f)
        assertTrue("moved down: ${moved.yMm}", moved.yMm in added.yMm + 1f..added.yMm + 4f)
        assertTrue("widened: ${moved.widthMm}", moved.widthMm in added.widthMm + 2f..added.widthMm + 6f)
        assertEquals("the clipart under it stays", 1.5f, savedTemplate().elements.first { it.iconName == "saree_lady" }.xMm)

        // Each toolbar click appends one element; together with the earlier text element these are
        // the last six, in order.
        for (type in listOf("BARCODE", "QR_CODE", "BORDER_FRAME", "LINE", "ICON_CLIPART")) click(type)
        click("Icon")
        // Choosing an icon changes the element added last, the clipart, whose iconName becomes
        // star.
        click("Star Emblem")
        click("Save")
        val addedTypes = listOf(LabelElementType.TEXT, LabelElementType.BARCODE, LabelElementType.QR_CODE, LabelElementType.BORDER_FRAME, LabelElementType.LINE, LabelElementType.ICON_CLIPART)
        assertEquals(addedTypes, savedTemplate().elements.takeLast(6).map { it.type })
        assertEquals("star", savedTemplate().elements.last().iconName)

        // Delete must remove exactly one element and Undo must restore the count; each check saves
        // first because savedTemplate reads only the stored copy.
        val count = savedTemplate().elements.size
        click("Delete")
        click("Save")
        assertEquals(count - 1, savedTemplate().elements.size)
        click("Undo")
        click("Save")
        assertEquals(count, savedTemplate().elements.size)
    }

    @Test
    fun labelIsFilledFromAProductSearchAndFromAScan() {
        openDesigner()
        click("From Product")
        app.onNode(hasSetTextAction() and hasText("Search")).performTextInput("Salt")
        // The result row shows the name and the barcode separated by two spaces, so the click
        // label must match that exactly.
        click("Tata Salt 1kg  8901234567810")
        waitFor("Loaded 'Tata Salt 1kg' (Barcode: 8901234567810)")
        click("Scan Code")
        // A scanned barcode that belongs to a product replaces the loaded product.
        answerScan("8901234567891")
        waitFor("Loaded 'Wheat Bread 400g' (Barcode: 8901234567891)")
        click("Scan Code")
        // A code with no matching product only becomes the barcode; the name and price of the
        // scanned product stay, as checked after Save.
        answerScan("LOT-77")
        waitFor("Barcode set to LOT-77")
        click("Save")
        val texts = savedTemplate().elements.map { it.text }
        assertTrue(texts.containsAll(listOf("Wheat Bread 400g", "MRP - 50/- RS", "LOT-77")))
        // Another size keeps the product's price.
        click("38 x 25 mm")
        // The smaller preset words the price its own way, so the check looks for the reformatted
        // price next to the same name and code.
        click("Save")
        assertTrue(savedTemplate().elements.map { it.text }.containsAll(listOf("Wheat Bread 400g", "MRP: Rs. 50", "LOT-77")))
    }
}

/**
 * Prints through the gateway's PC printer, and the bytes are read back from that printer's spool
 * file.
 */
class PcDesignerTest : DesigningTest(gatewayAddress = GATEWAY) {
    @Test
    fun labelsArePrintedAsEscPosRasterOnAPcPrinter() {
        val spool = gateway.spoolFile("Label Printer").toFile()
        // The spool may already hold earlier jobs, so only the bytes appended after this length
        // belong to this print.
        val before = if (spool.exists()) spool.length().toInt() else 0
        openDesigner()
        click("Print")
        click("PC Printer")
        waitFor("Label Printer")
        click("ESC/POS raster")
        click("+")
        click("Print", 1)
        waitFor("Printed 2 label(s) via", substring = true)
        val job = spool.readBytes().copyOfRange(before, spool.length().toInt())
        // ESC @, then per copy GS v 0 with 50 bytes (400 dots) by 200 dots, the image, a feed.
        val image = 8 + 50 * 200
        // 2 bytes of ESC @ plus, per copy, 8 header bytes, 50 * 200 = 10000 raster bytes and 3
        // feed bytes: 2 + 2 * 10011 = 20024.
        assertEquals(2 + 2 * (image + 3), job.size)
        // Bytes are masked to unsigned; after GS v 0 come mode 0, a width of 50 + 0 * 256 bytes
        // and a height of 200 + 0 * 256 dots, each low byte first.
        assertEquals(listOf(0x1D, 0x76, 0x30, 0, 50, 0, 200, 0), job.copyOfRange(2, 10).map { it.toInt() and 0xFF })
        // Decodes the first copy, whose image starts after the 2-byte ESC @ and the 8-byte header.
        assertEquals("123456", decodeRaster(job, 10, 50, 200, setBitPrints = true))
    }
}
