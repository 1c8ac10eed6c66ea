/*
 * Three stock audit filter tabs: all, mismatch only, matched only.
 */
package com.renbelio.operator.ui.screens.stockcount

enum class StockAuditFilterTab { ALL, MISMATCH_ONLY, MATCHED_ONLY }
