/*
 * Draws a row with a title, an explanatory line and a switch, all driven by one read-only Boolean
 * state. The switch does not change that state itself. It forwards the requested value to the view
 * model, and the row updates only once that change reaches the passed State. Because this is an
 * extension on ColumnScope, it must be called inside a Column, and its Row fills that column's
 * width.
 */
package com.renbelio.operator.ui.screens.setup

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renbelio.operator.ui.theme.IndigoPrimary
import com.renbelio.operator.ui.theme.RoseDanger
import com.renbelio.operator.ui.theme.SlateBorder
import com.renbelio.operator.ui.theme.SlateTextPrimary
import com.renbelio.operator.ui.theme.SlateTextSecondary

// Card content: toggle for whether the PC database is the only source of truth.
@Composable
internal fun ColumnScope.PcSourceOfTruthContent(
    pcSourceOfTruth: State<Boolean>,
    viewModel: SetupViewModel
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column all the width left after the switch, so long
        // descriptions wrap instead of pushing the switch out of the row.
        Column(
            modifier = Modifier.weight(1f)
        ) {
            Text(
                text = "Use PC Database as Source of Truth",
                fontSize = 14.sp,
                color = SlateTextPrimary,
                fontWeight = FontWeight.Bold
            )
            // Both the wording and the colour switch on the same value. When it is true, the line
            // warns in the danger colour that there is no local fallback; when it is false, it
            // uses the secondary colour.
            Text(
                text = if (pcSourceOfTruth.value) "ON — App shows OFFLINE if PC is unreachable. No local fallback."
                    else "OFF — App can fall back to local data when PC is unreachable.",
                fontSize = 11.sp,
                color = if (pcSourceOfTruth.value) RoseDanger
                    else SlateTextSecondary,
                lineHeight = 15.sp
            )
        }
        // onCheckedChange receives the requested new value, for example true when tapped while
        // off. Because checked stays bound to the State, the switch only moves once the view model
        // updates it.
        Switch(
            checked = pcSourceOfTruth.value,
            onCheckedChange = { viewModel.togglePcIsSourceOfTruth(it) },
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = IndigoPrimary,
                uncheckedThumbColor = Color.White,
                uncheckedTrackColor = SlateBorder
            )
        )
    }
}
