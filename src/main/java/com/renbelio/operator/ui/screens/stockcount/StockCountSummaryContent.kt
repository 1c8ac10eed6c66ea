/*
 * Renders the stock-count footer: a summary line with the audited total and a colour-coded net
 * variance, above a row with print and submit buttons. Every value comes from the
 * StockCountUiState in state, read on each recomposition. Print calls
 * viewModel.printDiscrepancyReport directly, while submit only sets showSubmitConfirm, leaving the
 * next step to code that watches that flag. The isPrinting and isSubmitting flags disable both
 * buttons and replace the busy button's label with a spinner.
 */
package com.renbelio.operator.ui.screens.stockcount

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renbelio.operator.ui.theme.EmeraldDark
import com.renbelio.operator.ui.theme.IndigoPrimary
import com.renbelio.operator.ui.theme.RoseDanger
import com.renbelio.operator.ui.theme.SlateTextSecondary
import java.util.Locale

/**
 * This function only writes showSubmitConfirm and never reads it, so the caller owns that flag and
 * whatever it triggers.
 */
@Composable
internal fun StockCountSummaryContent(
    state: State<StockCountUiState>,
    viewModel: StockCountViewModel,
    showSubmitConfirm: MutableState<Boolean>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp)
    ) {
        // Summary Layout
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Plain interpolation; for example, 12 gives "Total Audited: 12 items".
            Text(
                text = "Total Audited: ${state.value.totalAudited} items",
                color = SlateTextSecondary,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
            
            // Colour follows the sign: RoseDanger below zero, EmeraldDark above,
            // SlateTextSecondary at exactly zero.
            val varColor = if (state.value.netVarianceValue < 0) RoseDanger else if (state.value.netVarianceValue > 0) EmeraldDark else SlateTextSecondary
            // The plus is added only for zero or above, and negatives keep their minus from
            // formatting, after the rupee sign. Locale.US fixes the decimal point. For example,
            // 7.456 gives +₹7.46, -12.5 gives ₹-12.50 and 0 gives +₹0.00.
            Text(
                text = "Net Variance: ${if (state.value.netVarianceValue >= 0) "+" else ""}₹${String.format(Locale.US, "%.2f", state.value.netVarianceValue)}",
                color = varColor,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // Below, the buttons share the width left after the 10dp gap in a 1 : 1.3 ratio, about 43%
        // for print and 57% for submit. Their fixed 48dp height keeps the row steady when a
        // spinner replaces text.
        Spacer(modifier = Modifier.height(8.dp))

        // Dual Action Buttons Row
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // 1. Print Action Button
            OutlinedButton(
                onClick = { viewModel.printDiscrepancyReport() },
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp),
                enabled = !state.value.isPrinting && !state.value.isSubmitting,
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = IndigoPrimary),
                border = BorderStroke(1.5.dp, IndigoPrimary)
            ) {
                // Both buttons are disabled while either flag is set, so print and submit cannot
                // be started together from this row.
                if (state.value.isPrinting) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = IndigoPrimary,
                        strokeWidth = 2.dp
                    )
                } else {
                    Text(
                        text = "🖨️ Print Report",
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        maxLines = 2
                    )
                }
            }

            // 2. Submit Action Button
            Button(
                onClick = { showSubmitConfirm.value = true },
                modifier = Modifier
                    .weight(1.3f)
                    .height(48.dp),
                enabled = !state.value.isSubmitting && !state.value.isPrinting,
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (state.value.mismatchCount > 0) IndigoPrimary else EmeraldDark
                )
            ) {
                // The spinner is white against the filled container, which is IndigoPrimary when
                // mismatchCount is above zero and EmeraldDark otherwise.
                if (state.value.isSubmitting) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = Color.White,
                        strokeWidth = 2.dp
                    )
                } else {
                    // The label uses the same mismatchCount test as the container colour, so the
                    // two always change together.
                    Text(
                        text = if (state.value.mismatchCount > 0) "APPROVE APPROVAL" else "SYNC SYNC COUNTS",
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
