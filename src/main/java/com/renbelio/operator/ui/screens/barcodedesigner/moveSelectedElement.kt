package com.renbelio.operator.ui.screens.barcodedesigner

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput

/**
 * Gesture modifier for dragging a selected element across the canvas.
 */
private fun Modifier.moveSelectedElement(
    pxPerMm: Float,
    template: LabelTemplate,
    selectedElementId: String?,
    onElementMoved: (id: String, xMm: Float, yMm: Float) -> Unit,
    onSelectElement: (String?) -> Unit,
): Modifier = pointerInput(pxPerMm, template) {
    // Touch offsets are in pixels and element bounds are in mm, so offsets are divided by pxPerMm
    // (40 px at 8 px/mm gives 5 mm). The hit test scans in reverse, so the element latest in the
    // list wins where elements overlap. Bounds include their edges. A miss selects null. Each drag
    // step adds its own delta to the stored position.
    detectDragGestures(
        onDragStart = { offset ->
            // Hit-test: find the element under the touch point
            val xMm = offset.x / pxPerMm
            val yMm = offset.y / pxPerMm
            val hit = template.elements
                .asReversed()
                .firstOrNull { el ->
                    xMm >= el.xMm && xMm <= el.xMm + el.widthMm &&
                        yMm >= el.yMm && yMm <= el.yMm + el.heightMm
                }
            onSelectElement(hit?.id)
        },
        onDrag = { change, dragAmount ->
            change.consume()
            val id = selectedElementId ?: return@detectDragGestures
            val el = template.elements.firstOrNull { it.id == id } ?: return@detectDragGestures
            val dxMm = dragAmount.x / pxPerMm
            val dyMm = dragAmount.y / pxPerMm
            onElementMoved(id, el.xMm + dxMm, el.yMm + dyMm)
        }
    )
}
