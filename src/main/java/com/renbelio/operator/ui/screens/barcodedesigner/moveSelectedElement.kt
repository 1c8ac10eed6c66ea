package com.renbelio.operator.ui.screens.barcodedesigner

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput

/**
 * Gesture modifier for dragging a selected element across the canvas.
 */
@Composable
internal fun Modifier.moveSelectedElement(
    pxPerMm: Float,
    template: LabelTemplate,
    selectedElementId: String?,
    onElementMoved: (id: String, xMm: Float, yMm: Float) -> Unit,
    onSelectElement: (String?) -> Unit,
): Modifier {
    // Each move replaces the template, so the gesture is keyed on the scale alone and reads the
    // latest template when a drag starts; restarting it on every move would end the drag.
    val latestTemplate by rememberUpdatedState(template)
    val latestSelection by rememberUpdatedState(selectedElementId)
    return pointerInput(pxPerMm) {
        // Touch offsets are in pixels and element bounds are in mm, so offsets are divided by
        // pxPerMm (40 px at 8 px/mm gives 5 mm). The hit test scans in reverse, so the element
        // latest in the list wins where elements overlap. Bounds include their edges. A miss
        // selects null. The element hit at the start is the one dragged, and its position adds up
        // every drag step from where it started.
        var draggedId: String? = null
        var xMm = 0f
        var yMm = 0f
        detectDragGestures(
            onDragStart = { offset ->
                // Hit-test: find the element under the touch point
                val touchXMm = offset.x / pxPerMm
                val touchYMm = offset.y / pxPerMm
                val hit = latestTemplate.elements
                    .asReversed()
                    .firstOrNull { el ->
                        touchXMm >= el.xMm && touchXMm <= el.xMm + el.widthMm &&
                            touchYMm >= el.yMm && touchYMm <= el.yMm + el.heightMm
                    }
                if (hit?.id != latestSelection) onSelectElement(hit?.id)
                draggedId = hit?.id
                xMm = hit?.xMm ?: 0f
                yMm = hit?.yMm ?: 0f
            },
            onDrag = { change, dragAmount ->
                change.consume()
                val id = draggedId ?: return@detectDragGestures
                xMm += dragAmount.x / pxPerMm
                yMm += dragAmount.y / pxPerMm
                onElementMoved(id, xMm, yMm)
            }
        )
    }
}
