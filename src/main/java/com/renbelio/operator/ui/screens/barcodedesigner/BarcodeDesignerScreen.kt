/*
 * Shows the label designer. A preset row, an optional custom size row, the label canvas and a
 * scrolling tool panel are all drawn from BarcodeDesignerViewModel's uiState. Each edit calls a
 * view model method, and the screen redraws from the new state. The canvas draws through
 * BarcodeRenderer.drawElement, the same code printing uses, scaled from millimetres to screen
 * pixels. The properties, icon, product search and print dialogs are shown from flags in the
 * state, after the Scaffold.
 */
package com.renbelio.operator.ui.screens.barcodedesigner

import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import com.renbelio.operator.ui.theme.EmeraldGreen
import com.renbelio.operator.ui.theme.IndigoPrimary
import com.renbelio.operator.ui.theme.RoseDanger
import kotlin.math.roundToInt

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun BarcodeDesignerScreen(
    onBack: () -> Unit,
    onNavigateToScanner: (String) -> Unit,
    viewModel: BarcodeDesignerViewModel = hiltViewModel()
) {
    // Each new uiState recomposes the screen, so template and selection below are re-read from it
    // every time.
    val state by viewModel.uiState.collectAsState()
    val template = state.template
    // Null when nothing is selected or the selected id is no longer in the template. The edit
    // tools and the Properties dialog appear only for a non-null element.
    val selected = template.elements.find { it.id == state.selectedElementId }
    // In the content, an error takes the place of a status message. A tap on either clears it
    // through clearStatus; red marks an error and green anything else.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Barcode Designer") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
                actions = {
                    TextButton(onClick = viewModel::undo, enabled = state.canUndo) { Text("Undo") }
                    TextButton(onClick = viewModel::saveTemplate) { Text("Save") }
                    TextButton(onClick = viewModel::openPrintDialog) { Text("Print") }
                }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            (state.errorMessage ?: state.statusMessage)?.let { message ->
                Text(
                    message,
                    color = if (state.errorMessage != null) RoseDanger else EmeraldGreen,
                    modifier = Modifier.fillMaxWidth().clickable(onClick = viewModel::clearStatus)
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                for (preset in TemplatePreset.entries) {
                    // Exactly one chip is marked, the one equal to template.preset. A tap hands
                    // the chosen preset to the view model.
                    FilterChip(selected = template.preset == preset, onClick = { viewModel.selectPreset(preset) }, label = { Text(preset.label) })
                }
            }
            // The width and height fields appear only under the CUSTOM preset.
            if (template.preset == TemplatePreset.CUSTOM) CustomSizeRow(template, viewModel::updateCustomSize)
            // The label stays put while the tools below it scroll, so a drag on it never scrolls.
            LabelCanvas(template, state.selectedElementId, viewModel)
            // weight(1f) gives the tools whatever height the label leaves, and only this column
            // scrolls.
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                for (el in template.elements) {
                    // Clipart chips show their icon name. Other chips show "TYPE: text", with the
                    // whole string cut to 24 characters.
                    FilterChip(
                        selected = el.id == state.selectedElementId,
                        onClick = { viewModel.selectElement(el.id) },
                        label = { Text(if (el.type == LabelElementType.ICON_CLIPART) el.iconName else "${el.type.name}: ${el.text}".take(24)) }
                    )
                }
            }
            Text("Add", fontWeight = FontWeight.Bold)
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // One add button per element type, in enum order; each adds an element of that
                // type through addElement.
                for (type in LabelElementType.entries) OutlinedButton(onClick = { viewModel.addElement(type) }) { Text(type.name) }
            }
            if (selected != null) {
                // Only text, barcode and QR elements get the text field. Each keystroke goes
                // straight to updateSelectedText, with no local buffer.
                if (selected.type in listOf(LabelElementType.TEXT, LabelElementType.BARCODE, LabelElementType.QR_CODE)) {
                    OutlinedTextField(selected.text, viewModel::updateSelectedText, label = { Text("Text") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                }
                FlowRow(verticalArrangement = Arrangement.Center) {
                    // Nudges move the selection half a millimetre. Negative y moves up, because
                    // canvas y grows downward.
                    TextButton(onClick = { viewModel.nudgeSelected(-0.5f, 0f) }) { Text("←") }
                    TextButton(onClick = { viewModel.nudgeSelected(0f, -0.5f) }) { Text("↑") }
                    TextButton(onClick = { viewModel.nudgeSelected(0f, 0.5f) }) { Text("↓") }
                    TextButton(onClick = { viewModel.nudgeSelected(0.5f, 0f) }) { Text("→") }
                    TextButton(onClick = viewModel::openProperties) { Text("Properties") }
                    // The icon picker is offered only for clipart elements.
                    if (selected.type == LabelElementType.ICON_CLIPART) TextButton(onClick = viewModel::openIconPicker) { Text("Icon") }
                    TextButton(onClick = viewModel::removeSelectedElement) { Text("Delete", color = RoseDanger) }
                }
            }
            FlowRow(verticalArrangement = Arrangement.Center) {
                // Checking the box selects every element; unchecking it returns to single
                // selection.
                CheckRow("Multi-select", state.isMultiSelect) { if (it) viewModel.selectAll() else viewModel.setSingleSelect() }
                TextButton(onClick = viewModel::openDbSearch) { Text("From Product") }
                // The scanner route is opened with the argument "barcode".
                TextButton(onClick = { onNavigateToScanner("barcode") }) { Text("Scan Code") }
            }
            }
        }
    }

    // The dialog needs a selected element, so an open flag with no selection shows nothing.
    if (state.isPropertiesOpen && selected != null) PropertiesDialog(selected, viewModel)
    if (state.isIconPickerOpen) {
        Dialog(onDismissRequest = viewModel::closeIconPicker) {
            Card {
                // A picked icon rewrites the selected element with all its current properties,
                // changing only the icon id. With no selection, the pick just closes the picker.
                IconPickerDialogContent(onSelectIcon = { iconId ->
                    val el = selected
                    if (el != null) {
                        viewModel.updateElementProperties(el.id, el.text, el.fontSizeSp, el.isBold, el.alignment, el.barcodeFormat, el.showBarcodeText, el.isInverted, iconId)
                    } else viewModel.closeIconPicker()
                }, onDismiss = viewModel::closeIconPicker)
            }
        }
    }
    if (state.isDbSearchOpen) {
        AlertDialog(
            onDismissRequest = viewModel::closeDbSearch,
            title = { Text("Fill from a product") },
            text = {
                Column {
                    // Each keystroke goes to searchDbProducts, and the list shows whatever results
                    // the state holds at that moment.
                    OutlinedTextField(state.dbSearchQuery, viewModel::searchDbProducts, label = { Text("Search") }, singleLine = true)
                    LazyColumn(Modifier.heightIn(max = 320.dp)) {
                        // Product ids are the list keys, and LazyColumn requires them to be
                        // distinct within the results. A missing barcode shows as empty text.
                        items(state.dbSearchResults, key = { it.id }) { product ->
                            Text(
                                "${product.name}  ${product.barcode.orEmpty()}",
                                modifier = Modifier.fillMaxWidth().clickable { viewModel.applyProductFromDb(product) }.padding(10.dp)
                            )
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = viewModel::closeDbSearch) { Text("Close") } }
        )
    }
    // The whole state is passed because the dialog reads the target, the printer lists, the
    // copies, the protocol and the print progress.
    if (state.isPrintDialogOpen) PrintDialog(state, viewModel)
}

/**
 * Typed values stay local until Apply. A field that does not parse falls back to the template's
 * current size: width "abc" on a 50 mm template applies 50.
 */
@Composable
private fun CustomSizeRow(template: LabelTemplate, onApply: (Float, Float) -> Unit) {
    // remember has no key here, so typed text survives recomposition even if the template size is
    // changed from elsewhere.
    var width by remember { mutableStateOf(template.widthMm.toString()) }
    var height by remember { mutableStateOf(template.heightMm.toString()) }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        OutlinedTextField(width, { width = it }, label = { Text("Width mm") }, singleLine = true, modifier = Modifier.weight(1f))
        OutlinedTextField(height, { height = it }, label = { Text("Height mm") }, singleLine = true, modifier = Modifier.weight(1f))
        Button(onClick = { onApply(width.toFloatOrNull() ?: template.widthMm, height.toFloatOrNull() ?: template.heightMm) }) { Text("Apply") }
    }
}

/** The label drawn at pxPerMm (canvas width ÷ widthMm), with drag to move and a handle to resize. */
@Composable
private fun LabelCanvas(template: LabelTemplate, selectedId: String?, viewModel: BarcodeDesignerViewModel) {
    // aspectRatio makes the box height follow the label: a 50 × 25 mm label is drawn twice as wide
    // as it is tall. heightMm must be above zero, because aspectRatio needs a positive ratio.
    BoxWithConstraints(Modifier.fillMaxWidth().aspectRatio(template.widthMm / template.heightMm).border(1.dp, Color.Gray)) {
        // Scale from the measured width: a 400 px box showing a 50 mm label gives 8 px per mm, the
        // same scale the printer bitmap uses.
        val pxPerMm = with(LocalDensity.current) { maxWidth.toPx() } / template.widthMm
        Canvas(
            Modifier.fillMaxSize().background(Color.White).testTag("labelCanvas")
                .moveSelectedElement(pxPerMm, template, selectedId, viewModel::updateElementPosition, viewModel::selectElement)
        ) {
            // Elements are painted in list order, so later ones cover earlier ones. The selection
            // outline comes after all of them, so it stays visible.
            drawIntoCanvas { canvas -> template.elements.forEach { BarcodeRenderer.drawElement(canvas.nativeCanvas, it, pxPerMm) } }
            template.elements.find { it.id == selectedId }?.let { el ->
                drawRect(IndigoPrimary, Offset(el.xMm * pxPerMm, el.yMm * pxPerMm), Size(el.widthMm * pxPerMm, el.heightMm * pxPerMm), style = Stroke(2f))
            }
        }
        // The resize handle is a separate Box over the canvas, centred on the middle of the
        // selected element's right edge. For x 10, width 20, y 5 and height 10 mm at 8 px/mm, its
        // centre is at (240, 80) px; half the handle size is subtracted to centre it.
        template.elements.find { it.id == selectedId }?.let { el ->
            val handle = with(LocalDensity.current) { 16.dp.toPx() }
            Box(
                Modifier
                    .offset { IntOffset(((el.xMm + el.widthMm) * pxPerMm - handle / 2).roundToInt(), ((el.yMm + el.heightMm / 2) * pxPerMm - handle / 2).roundToInt()) }
                    .size(16.dp)
                    .background(IndigoPrimary)
                    .testTag("resizeHandle")
                    .resizeElement(el, pxPerMm, viewModel::updateElementSize)
            )
        }
    }
}

/**
 * All edits live in local state keyed on el.id, so choosing another element resets them. Nothing
 * reaches the view model until Apply, and Cancel or dismiss drops the edits.
 */
@Composable
private fun PropertiesDialog(el: LabelElement, viewModel: BarcodeDesignerViewModel) {
    var text by remember(el.id) { mutableStateOf(el.text) }
    var fontSize by remember(el.id) { mutableStateOf(el.fontSizeSp.toString()) }
    var bold by remember(el.id) { mutableStateOf(el.isBold) }
    var alignment by remember(el.id) { mutableStateOf(el.alignment) }
    var format by remember(el.id) { mutableStateOf(el.barcodeFormat) }
    var showText by remember(el.id) { mutableStateOf(el.showBarcodeText) }
    var inverted by remember(el.id) { mutableStateOf(el.isInverted) }
    AlertDialog(
        onDismissRequest = viewModel::closeProperties,
        title = { Text("Properties") },
        text = {
            Column {
                OutlinedTextField(text, { text = it }, label = { Text("Text") }, singleLine = true)
                // A font size that does not parse keeps the element's current size when Apply is
                // pressed.
                OutlinedTextField(fontSize, { fontSize = it }, label = { Text("Font size (sp)") }, singleLine = true)
                CheckRow("Bold", bold) { bold = it }
                // Alignment and format chips are shown for every element type, although drawing
                // reads alignment only for text and format only for barcodes.
                Row { for (a in TextAlignment.entries) FilterChip(alignment == a, { alignment = a }, { Text(a.name, fontSize = 11.sp) }) }
                Row { for (f in BarcodeFormat.entries) FilterChip(format == f, { format = f }, { Text(f.name, fontSize = 11.sp) }) }
                CheckRow("Show code text", showText) { showText = it }
                // Inverted affects only frame elements, which are then drawn filled instead of
                // outlined.
                CheckRow("Inverted frame", inverted) { inverted = it }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                viewModel.updateElementProperties(el.id, text, fontSize.toFloatOrNull() ?: el.fontSizeSp, bold, alignment, format, showText, inverted, el.iconName)
            }) { Text("Apply") }
        },
        dismissButton = { TextButton(onClick = viewModel::closeProperties) { Text("Cancel") } }
    )
}

/**
 * The whole row toggles through toggleable. The Checkbox gets a null callback, so it only shows
 * the state and does not take the click itself.
 */
@Composable
private fun CheckRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.toggleable(checked, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = checked, onCheckedChange = null)
        Text(label)
    }
}

@Composable
private fun PrintDialog(state: BarcodeDesignerUiState, viewModel: BarcodeDesignerViewModel) {
    AlertDialog(
        onDismissRequest = viewModel::closePrintDialog,
        title = { Text("Print Labels") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row {
                    // Any target other than "PC_PRINTER" counts as Bluetooth, so exactly one of
                    // the two chips is always marked.
                    FilterChip(state.printTargetType != "PC_PRINTER", { viewModel.setPrintTargetType("BLUETOOTH") }, { Text("Bluetooth") })
                    FilterChip(state.printTargetType == "PC_PRINTER", { viewModel.setPrintTargetType("PC_PRINTER") }, { Text("PC Printer") })
                }
                // PC printers are chosen by name and show a loading line while they load.
                // Bluetooth devices are chosen by their MAC address.
                if (state.printTargetType == "PC_PRINTER") {
                    if (state.isLoadingPcPrinters) Text("Loading PC printers…")
                    for (p in state.pcPrinters) {
                        FilterChip(state.selectedPcPrinterName == p.name, { viewModel.setSelectedPcPrinterName(p.name) }, { Text(p.name) })
                    }
                } else {
                    for (d in state.pairedPrinters) {
                        FilterChip(state.selectedPrinterMac == d.address, { viewModel.setSelectedPrinterMac(d.address) }, { Text("${d.name} (${d.address})") })
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The buttons pass the current count minus or plus one; no bound is applied
                    // here.
                    TextButton(onClick = { viewModel.setPrintCopies(state.printCopies - 1) }) { Text("-") }
                    Text("${state.printCopies} copies")
                    TextButton(onClick = { viewModel.setPrintCopies(state.printCopies + 1) }) { Text("+") }
                }
                Row {
                    // Any protocol other than "TSPL" counts as ESC/POS raster, so one chip is
                    // always marked.
                    FilterChip(state.printProtocol == "TSPL", { viewModel.setPrintProtocol("TSPL") }, { Text("TSPL") })
                    FilterChip(state.printProtocol != "TSPL", { viewModel.setPrintProtocol("ESC_POS") }, { Text("ESC/POS raster") })
                }
                // The error is repeated here because the dialog covers the screen's own message
                // line.
                state.errorMessage?.let { Text(it, color = RoseDanger) }
            }
        },
        confirmButton = {
            Button(onClick = viewModel::printLabel, enabled = !state.isPrinting) { Text(if (state.isPrinting) "Printing…" else "Print") }
        },
        dismissButton = { TextButton(onClick = viewModel::closePrintDialog) { Text("Cancel") } }
    )
}
