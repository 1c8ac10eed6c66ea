/*
 * Models a printable label as a millimetre-sized canvas that holds a mutable list of positioned
 * elements, and builds two ready-made layouts. Each factory formats the price into a label string
 * and swaps in a placeholder for a blank barcode. It then places text, clipart, frame and CODE_128
 * barcode elements at fixed millimetre coordinates, tagging the data-bearing ones with a
 * FieldRole. Because the template and its list are both mutable, clone gives an independent copy
 * to edit.
 */
package com.renbelio.operator.ui.screens.barcodedesigner

import java.util.UUID

/**
 * Every property except id is a var, so a template is edited in place. Each new instance gets a
 * fresh random UUID by default, but data-class copy, and therefore clone, keeps the existing id.
 * widthMm and heightMm are stored apart from preset and are not read from it here.
 */
data class LabelTemplate(
    val id          : String = UUID.randomUUID().toString(),
    var name        : String = "50 x 25 mm Standard",
    var preset      : TemplatePreset = TemplatePreset.SIZE_50X25,
    var widthMm     : Float = 50f,
    var heightMm    : Float = 25f,
    var elements    : MutableList<LabelElement> = mutableListOf()
){
    // Copy with each element cloned, so edits to the copy don't touch this template's elements
    fun clone() = copy(
        elements = elements.map { it.clone() }.toMutableList()
    )
    companion object{
        // Builds the 50 x 25 mm layout: corner icons, a figure on the left, a column of store
        // name, item name, price and policy, a sale badge, and a barcode with its text printed.
        fun createDefault50x25(
            storeName   : String = "DEMO TEXTILES",
            itemName    : String = "PAITHANI SAREE",
            mrp         : Double = 5000.0,
            barcode     : String = "123456",
            policy      : String = "NO EXCHANGE"
        ): LabelTemplate {
            // Whole amounts print without decimals and others with two in the default locale's
            // format, so 5000.0 gives "5000" and 499.5 gives "499.50".
            val mrpText = if (mrp % 1.0 == 0.0) mrp.toLong().toString() else "%.2f".format(mrp)
            val mrpLabel  = "MRP - $mrpText/- RS"
            // A blank or whitespace-only barcode falls back to "123456", so the barcode element
            // always has something to encode.
            val safeBarcode = if (barcode.isBlank()) "123456" else barcode

            // Each 5 mm corner square sits 0.5 mm in from its edges: 44.5 + 5 = 49.5 of 50 mm
            // wide, and 19.5 + 5 = 24.5 of 25 mm high. The item, MRP and policy boxes span x 16 to
            // 38, which leaves 38 to 48 for the badge. They stack from 5.6 to 9.8, 9.8 to 13.8 and
            // 13.8 to 17.3, and the barcode fills 17.5 to 24.3.
            val elements = listOf(
                // Zone 1 — Corner squares
                LabelElement(xMm = 0.5f,  yMm = 0.5f,  widthMm = 5f, heightMm = 5f, type = LabelElementType.ICON_CLIPART, iconName = "corner_tl"),
                LabelElement(xMm = 44.5f, yMm = 0.5f,  widthMm = 5f, heightMm = 5f, type = LabelElementType.ICON_CLIPART, iconName = "corner_tr"),
                LabelElement(xMm = 0.5f,  yMm = 19.5f, widthMm = 5f, heightMm = 5f, type = LabelElementType.ICON_CLIPART, iconName = "corner_bl"),
                LabelElement(xMm = 44.5f, yMm = 19.5f, widthMm = 5f, heightMm = 5f, type = LabelElementType.ICON_CLIPART, iconName = "corner_br"),

                // Zone 2 — Lady illustration on the left
                LabelElement(
                    xMm = 1.5f, yMm = 2.0f, widthMm = 14f, heightMm = 21f,
                    type = LabelElementType.ICON_CLIPART,
                    iconName = "saree_lady"
                ),

                // Zone 3 — Store name
                LabelElement(
                    xMm = 16f, yMm = 1.2f, widthMm = 32f, heightMm = 4.5f,
                    type = LabelElementType.TEXT, text = storeName,
                    fontSizeSp = 11.5f, isBold = true,
                    alignment = TextAlignment.CENTER, fieldRole = FieldRole.STORE_NAME
                ),

                // Zone 4 — Item name (centered)
                LabelElement(
                    xMm = 16f, yMm = 5.6f, widthMm = 22f, heightMm = 4.2f,
                    type = LabelElementType.TEXT, text = itemName,
                    fontSizeSp = 10f, isBold = true,
                    alignment = TextAlignment.CENTER, fieldRole = FieldRole.ITEM_NAME
                ),

                // Zone 4b — Sale badge (separate small graphic, right side)
                LabelElement(
                    xMm = 38f, yMm = 5.2f, widthMm = 10f, heightMm = 10f,
                    type = LabelElementType.ICON_CLIPART,
                    iconName = "sale_badge"
                ),

                // Zone 5 — MRP row (bold, centered)
                LabelElement(
                    xMm = 16f, yMm = 9.8f, widthMm = 22f, heightMm = 4f,
                    type = LabelElementType.TEXT, text = mrpLabel,
                    fontSizeSp = 9.5f, isBold = true,
                    alignment = TextAlignment.CENTER, fieldRole = FieldRole.MRP
                ),

                // Zone 6 — Policy (below MRP, centered)
                LabelElement(
                    xMm = 16f, yMm = 13.8f, widthMm = 22f, heightMm = 3.5f,
                    type = LabelElementType.TEXT, text = policy,
                    fontSizeSp = 8f, isBold = true,
                    alignment = TextAlignment.CENTER, fieldRole = FieldRole.POLICY
                ),

                // Zone 7 — Barcode (with interpreter text)
                LabelElement(
                    xMm = 17f, yMm = 17.5f, widthMm = 29f, heightMm = 6.8f,
                    type = LabelElementType.BARCODE,
                    text = safeBarcode,
                    barcodeFormat = BarcodeFormat.CODE_128,
                    showBarcodeText = true,
                    fieldRole = FieldRole.BARCODE
                )
            )

            // Name, preset and size are fixed to the 50 x 25 values, and toMutableList turns the
            // read-only listOf result into the MutableList the property needs.
            return LabelTemplate(
                name       = "50 x 25 mm Standard",
                preset     = TemplatePreset.SIZE_50X25,
                widthMm    = 50f,
                heightMm   = 25f,
                elements   = elements.toMutableList()
            )
        }

        // Works like the 50 x 25 factory on a 38 mm width, with a border frame instead of icons
        // and no policy line.
        fun createDefault38x25(
            storeName   : String = "DEMO TEXTILES",
            itemName    : String = "PAITHANI SAREE",
            mrp         : Double = 5000.0,
            barcode     : String = "123456"
        ): LabelTemplate {
            val mrpText = if (mrp % 1.0 == 0.0) mrp.toLong().toString() else "%.2f".format(mrp)
            // Uses the same decimal rule with different wording, so 5000.0 becomes "MRP: Rs.
            // 5000".
            val mrpLabel  = "MRP: Rs. $mrpText"
            val safeBarcode = if (barcode.isBlank()) "123456" else barcode

            // The frame leaves 0.5 mm on each side (0.5 + 37 = 37.5 of 38, 0.5 + 24 = 24.5 of 25).
            // The text rows share a 35 mm box from x 1.5, and the barcode takes y 12.2 to 23.7.
            val elements = mutableListOf(
                // Border frame
                LabelElement(xMm = 0.5f, yMm = 0.5f, widthMm = 37f, heightMm = 24f, type = LabelElementType.BORDER_FRAME),

                LabelElement(
                    xMm = 1.5f, yMm = 1.2f, widthMm = 35f, heightMm = 3.8f,
                    type = LabelElementType.TEXT, text = storeName,
                    fontSizeSp = 9.5f, isBold = true,
                    alignment = TextAlignment.CENTER, fieldRole = FieldRole.STORE_NAME
                ),
                LabelElement(
                    xMm = 1.5f, yMm = 4.8f, widthMm = 35f, heightMm = 3.8f,
                    type = LabelElementType.TEXT, text = itemName,
                    fontSizeSp = 9f, isBold = true,
                    alignment = TextAlignment.CENTER, fieldRole = FieldRole.ITEM_NAME
                ),
                LabelElement(
                    xMm = 1.5f, yMm = 8.5f, widthMm = 35f, heightMm = 3.5f,
                    type = LabelElementType.TEXT, text = mrpLabel,
                    fontSizeSp = 8.5f, isBold = true,
                    alignment = TextAlignment.CENTER, fieldRole = FieldRole.MRP
                ),
                LabelElement(
                    xMm = 2f, yMm = 12.2f, widthMm = 34f, heightMm = 11.5f,
                    type = LabelElementType.BARCODE,
                    text = safeBarcode,
                    barcodeFormat = BarcodeFormat.CODE_128,
                    showBarcodeText = true,
                    fieldRole = FieldRole.BARCODE
                )
            )

            // elements is already a MutableList, so it is passed through as is.
            return LabelTemplate(
                name       = "38 x 25 mm Compact",
                preset     = TemplatePreset.SIZE_38X25,
                widthMm    = 38f,
                heightMm   = 25f,
                elements   = elements
            )
        }
    }
}
