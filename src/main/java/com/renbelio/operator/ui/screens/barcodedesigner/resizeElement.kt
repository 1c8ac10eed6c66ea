package com.renbelio.operator.ui.screens.barcodedesigner

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput

/**
 * Gesture modifier for resizing an element's width by horizontal drag.
 */
@Composable
internal fun Modifier.resizeElement(
    element: LabelElement,
    pxPerMm: Float,
    onElementResized: (id: String, widthMm: Float, heightMm: Float) -> Unit,
): Modifier {
    val latestElement by rememberUpdatedState(element)
    return pointerInput(element.id) {
        // The width starts from the element as it is when the drag starts, and each drag event
        // adds its own delta to it: 16 px at 8 px/mm widens by 2 mm. Height is passed through
        // unchanged.
        var widthMm = 0f
        detectDragGestures(
            onDragStart = { widthMm = latestElement.widthMm },
            onDrag = { change, dragAmount ->
                change.consume()
                widthMm += dragAmount.x / pxPerMm
                onElementResized(latestElement.id, widthMm, latestElement.heightMm)
            }
        )
    }
}
