/*
 * Turns a LabelTemplate into pixels and then into printer bytes. renderBitmap paints each element
 * through drawElement onto a white bitmap. pack then thresholds that bitmap to one bit per dot,
 * with rows padded to whole bytes and the bit sense each printer language needs. The two
 * generators wrap the packed rows in TSPL text commands or ESC/POS byte sequences. Clipart PNGs
 * are decoded into a shared map guarded by its own lock.
 */
package com.renbelio.operator.ui.screens.barcodedesigner

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import java.io.ByteArrayOutputStream
import java.util.Locale
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Draws a label template and turns it into printer bytes. The label is drawn with Android's Canvas
 * at 8 dots per mm (203 dpi); the same drawing serves the designer's canvas. Printers get it as a
 * 1-bit raster: a TSPL BITMAP job, or ESC/POS GS v 0 images, one per copy.
 */
object BarcodeRenderer {
    /**
     * A 50 × 25 mm label becomes a 400 × 200 dot bitmap.
     */
    const val DOTS_PER_MM = 8f

    /**
     * Decoded icons by name, shared between threads through the synchronized block in clipart.
     */
    private val clipart = mutableMapOf<String, Bitmap?>()

    fun generateTsplCommand(template: LabelTemplate, copies: Int): ByteArray {
        val bitmap = renderBitmap(template)
        val out = ByteArrayOutputStream()
        // BITMAP takes x, y, width in bytes and height in dots; a 400-dot-wide bitmap is 50 bytes
        // wide, and 401 dots round up to 51.
        val header = "SIZE ${mm(template.widthMm)} mm, ${mm(template.heightMm)} mm\r\nGAP 2 mm, 0 mm\r\nDIRECTION 1\r\nCLS\r\n" +
            "BITMAP 0,0,${(bitmap.width + 7) / 8},${bitmap.height},0,"
        out.write(header.toByteArray())
        // In a TSPL bitmap a 0 bit prints.
        out.write(pack(bitmap, setBitForBlack = false))
        // A copy count below one is raised to one.
        out.write("\r\nPRINT ${copies.coerceAtLeast(1)},1\r\n".toByteArray())
        return out.toByteArray()
    }

    fun generateEscPosRaster(template: LabelTemplate, copies: Int): ByteArray {
        val bitmap = renderBitmap(template)
        val widthBytes = (bitmap.width + 7) / 8
        val data = pack(bitmap, setBitForBlack = true)
        val out = ByteArrayOutputStream()
        // ESC @ resets the printer once, before all copies.
        out.write(byteArrayOf(0x1B, 0x40))
        repeat(copies.coerceAtLeast(1)) {
            // GS v 0 with mode 0 is followed by width in bytes and height in dots, each low byte
            // first: a width of 50 bytes becomes 0x32 0x00. The ESC d 3 after each image feeds
            // three lines.
            out.write(byteArrayOf(0x1D, 0x76, 0x30, 0x00))
            out.write(byteArrayOf((widthBytes and 0xFF).toByte(), (widthBytes shr 8).toByte()))
            out.write(byteArrayOf((bitmap.height and 0xFF).toByte(), (bitmap.height shr 8).toByte()))
            out.write(data)
            // Feed to the next label.
            out.write(byteArrayOf(0x1B, 0x64, 0x03))
        }
        return out.toByteArray()
    }

    /**
     * Sizes are rounded to whole dots: 38.5 mm becomes 308.
     */
    fun renderBitmap(template: LabelTemplate): Bitmap {
        val bitmap = Bitmap.createBitmap(
            (template.widthMm * DOTS_PER_MM).roundToInt(), (template.heightMm * DOTS_PER_MM).roundToInt(), Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        template.elements.forEach { drawElement(canvas, it, DOTS_PER_MM) }
        return bitmap
    }

    /** Draws one element in black at pxPerMm; the designer's canvas calls this too. */
    fun drawElement(canvas: Canvas, el: LabelElement, pxPerMm: Float) {
        // Millimetre positions times pxPerMm give the rectangle, so an element lands at the same
        // spot on screen and on paper.
        val rect = RectF(el.xMm * pxPerMm, el.yMm * pxPerMm, (el.xMm + el.widthMm) * pxPerMm, (el.yMm + el.heightMm) * pxPerMm)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }
        when (el.type) {
            // The font size is taken as points and converted to millimetres by 0.3528, then to
            // pixels: 10 at 8 px/mm is about 28 px.
            LabelElementType.TEXT -> drawText(canvas, el.text, rect, el.fontSizeSp * 0.3528f * pxPerMm, el.isBold, el.alignment)
            LabelElementType.BARCODE, LabelElementType.QR_CODE -> drawSymbol(canvas, el, rect, pxPerMm)
            // A name with no PNG draws nothing.
            LabelElementType.ICON_CLIPART -> clipart(el.iconName)?.let { canvas.drawBitmap(it, null, rect, paint) }
            LabelElementType.BORDER_FRAME -> {
                // An inverted frame is a filled rectangle; otherwise it is an outline 0.4 mm
                // thick.
                if (!el.isInverted) {
                    paint.style = Paint.Style.STROKE
                    paint.strokeWidth = 0.4f * pxPerMm
                }
                canvas.drawRect(rect, paint)
            }
            // A line is a filled rectangle, so its thickness is the element's narrow side.
            LabelElementType.LINE -> canvas.drawRect(rect, paint)
        }
    }

    private fun drawText(canvas: Canvas, text: String, rect: RectF, sizePx: Float, bold: Boolean, alignment: TextAlignment) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = sizePx
            typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            textAlign = when (alignment) {
                TextAlignment.LEFT -> Paint.Align.LEFT
                TextAlignment.CENTER -> Paint.Align.CENTER
                TextAlignment.RIGHT -> Paint.Align.RIGHT
            }
        }
        val x = when (alignment) {
            TextAlignment.LEFT -> rect.left
            TextAlignment.CENTER -> rect.centerX()
            TextAlignment.RIGHT -> rect.right
        }
        // The baseline is placed so the text's ascent-to-descent box is centred vertically in
        // rect. Text is not clipped or wrapped to rect.
        canvas.drawText(text, x, rect.centerY() - (paint.ascent() + paint.descent()) / 2, paint)
    }

    private fun drawSymbol(canvas: Canvas, el: LabelElement, rect: RectF, pxPerMm: Float) {
        // Blank text gives neither a symbol nor a caption.
        if (el.text.isBlank()) return
        // The QR element draws a QR whatever its format field says; an EAN-13 that is not 12 or
        // 13 digits with a valid check digit is drawn as CODE 128.
        val format = when {
            // A QR element, or a QR format chosen on a barcode element, both encode QR.
            el.type == LabelElementType.QR_CODE || el.barcodeFormat == BarcodeFormat.QR_CODE -> com.google.zxing.BarcodeFormat.QR_CODE
            el.barcodeFormat == BarcodeFormat.EAN_13 && isValidEan13(el.text) -> com.google.zxing.BarcodeFormat.EAN_13
            el.barcodeFormat == BarcodeFormat.CODE_39 -> com.google.zxing.BarcodeFormat.CODE_39
            else -> com.google.zxing.BarcodeFormat.CODE_128
        }
        val isQr = format == com.google.zxing.BarcodeFormat.QR_CODE
        // The caption takes 30% of the rect, capped at 3 mm: a 15 mm tall rect at 8 px/mm gives
        // min(36, 24) = 24 px. QR codes never get a caption.
        val textHeight = if (el.showBarcodeText && !isQr) min(rect.height() * 0.3f, 3f * pxPerMm) else 0f
        // A QR code uses a square of the shorter side, centred across and aligned to the top.
        val area = if (isQr) {
            val side = min(rect.width(), rect.height())
            RectF(rect.centerX() - side / 2, rect.top, rect.centerX() + side / 2, rect.top + side)
        } else {
            RectF(rect.left, rect.top, rect.right, rect.bottom - textHeight)
        }
        // Text a format cannot encode leaves the element blank instead of throwing. Sizes of 0 and
        // a margin of 0 ask for the bare matrix with no quiet zone.
        val matrix = runCatching {
            MultiFormatWriter().encode(el.text, format, 0, 0, mapOf(EncodeHintType.MARGIN to 0))
        }.getOrNull() ?: return
        // Modules stretch to fill the area, so their sizes can be fractional and bars need not
        // align to whole dots.
        val moduleW = area.width() / matrix.width
        val moduleH = area.height() / matrix.height
        val paint = Paint().apply { color = Color.BLACK }
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                if (matrix[x, y]) {
                    canvas.drawRect(area.left + x * moduleW, area.top + y * moduleH, area.left + (x + 1) * moduleW, area.top + (y + 1) * moduleH, paint)
                }
            }
        }
        if (textHeight > 0f) {
            // The caption is centred in its band, at 90% of the band height.
            drawText(canvas, el.text, RectF(rect.left, rect.bottom - textHeight, rect.right, rect.bottom), textHeight * 0.9f, false, TextAlignment.CENTER)
        }
    }

    /**
     * Twelve digits are accepted without a check. For thirteen, digits 1 to 12 are weighted 1, 3,
     * 1, 3 and so on: 400638133393 sums to 89, so the check digit must be (10 − 9) % 10 = 1.
     */
    internal fun isValidEan13(code: String): Boolean {
        if (!code.all { it.isDigit() }) return false
        if (code.length == 12) return true
        if (code.length != 13) return false
        val sum = (0 until 12).sumOf { (code[it] - '0') * if (it % 2 == 0) 1 else 3 }
        return (10 - sum % 10) % 10 == code[12] - '0'
    }

    /** The placeholder art of an icon id, shipped as a small PNG beside the classes. */
    fun clipart(iconName: String): Bitmap? = synchronized(clipart) {
        clipart.getOrPut(iconName) {
            BarcodeRenderer::class.java.getResourceAsStream("/clipart/$iconName.png")?.use { BitmapFactory.decodeStream(it) }
        }
    }

    /**
     * A pixel counts as black only when it is at least half opaque and its weighted luminance is
     * below 128, so anti-aliased edges split at the midpoint. Padding bits at the end of each row
     * keep the background value.
     */
    private fun pack(bitmap: Bitmap, setBitForBlack: Boolean): ByteArray {
        val widthBytes = (bitmap.width + 7) / 8
        // The buffer starts blank in the chosen sense: all zero bits for ESC/POS, all one bits for
        // TSPL.
        val data = ByteArray(widthBytes * bitmap.height) { if (setBitForBlack) 0 else 0xFF.toByte() }
        val row = IntArray(bitmap.width)
        for (y in 0 until bitmap.height) {
            bitmap.getPixels(row, 0, bitmap.width, 0, y, bitmap.width, 1)
            for (x in 0 until bitmap.width) {
                val p = row[x]
                val luminance = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000
                if (Color.alpha(p) >= 128 && luminance < 128) {
                    val i = y * widthBytes + x / 8
                    // The leftmost dot is the most significant bit: x = 10 falls in byte 1, bit
                    // 0x20.
                    val bit = 0x80 shr (x % 8)
                    data[i] = if (setBitForBlack) (data[i].toInt() or bit).toByte() else (data[i].toInt() and bit.inv()).toByte()
                }
            }
        }
        return data
    }

    /**
     * Whole numbers print without decimals and others with one decimal, using a dot whatever the
     * device locale: 50f gives "50", and 38.5f gives "38.5".
     */
    private fun mm(value: Float) = if (value % 1f == 0f) value.toInt().toString() else "%.1f".format(Locale.US, value)
}
