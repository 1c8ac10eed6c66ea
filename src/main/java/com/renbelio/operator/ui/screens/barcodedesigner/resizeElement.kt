package com.renbelio.operator.ui.screens.barcodedesigner

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput

/**
 * Gesture modifier for resizing an element's width by horizontal drag.
 */
private fun Modifier.resizeElement(
    element: LabelElement,
    pxPerMm: Float,
    onElementResized: (id: String, widthMm: Float, heightMm: Float) -> Unit,
): Modifier = pointerInput(element.id) {
    // Each drag event adds only its own delta: 16 px at 8 px/mm widens by 2 mm. Height is passed
    // through unchanged.
    detectDragGestures(
        onDrag = { change, dragAmount ->
            change.consume()
            val dxMm = dragAmount.x / pxPerMm
            val newW = element.widthMm + dxMm
            onElementResized(element.id, newW, element.heightMm)
        }
    )
}
