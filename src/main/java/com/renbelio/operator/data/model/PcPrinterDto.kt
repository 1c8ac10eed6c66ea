package com.renbelio.operator.data.model

/**
 * Printer entry in a PC printer list
 */
data class PcPrinterDto(
    val name: String,
    val isDefault: Boolean = false,
    val printerType: String = "STANDARD",
    val isOnline: Boolean = true
)
