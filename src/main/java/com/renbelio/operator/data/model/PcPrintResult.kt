package com.renbelio.operator.data.model

/**
 * Result returned after executing a print job
 */
data class PcPrintResult(val success: Boolean, val message: String)
