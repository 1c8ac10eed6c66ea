/*
 * Horizontal placement of text within a label element's box.
 */
package com.renbelio.operator.ui.screens.barcodedesigner

enum class TextAlignment { LEFT, CENTER, RIGHT }
