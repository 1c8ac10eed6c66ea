package com.renbelio.operator.data.model

/**
 * Printer list response
 */
data class PcPrintersResponse(
    val printers: List<PcPrinterDto> = emptyList(),
    val defaultPrinter: String? = null
)
