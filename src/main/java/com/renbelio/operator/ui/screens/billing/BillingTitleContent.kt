/*
 * Renders the billing header: a one-line shop title above a connection status row, both derived
 * from the current BillingUiState. Every branch reads state.value during composition, so the
 * header recomposes as soon as a new state is published. The status row picks one of three
 * exclusive layouts: a standalone badge, an unreachable-PC warning, or a LAN indicator. Only the
 * LAN indicator can show a tappable prompt, and that prompt is the one place the view model is
 * called, through switchMode.
 */
package com.renbelio.operator.ui.screens.billing

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renbelio.operator.data.local.AppMode
import com.renbelio.operator.ui.theme.EmeraldGreen
import com.renbelio.operator.ui.theme.RoseDanger

/**
 * The state is only read here. The model is held solely so the offline prompt can request a mode
 * change.
 */
internal class BillingTitleContent(
    private val state: State<BillingUiState>,
    private val model: BillingViewModel,
) {

    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The title uses info?.shopName whenever that yields a non-null value. For example,
            // with info null and appMode STANDALONE, the title reads "My Retail Store"; in any
            // other mode it reads "RenbeLio Operator". A single line with an ellipsis keeps long
            // shop names from pushing the status row down.
            val info =
                state
                    .value
                    .info
            // Without operator info the title falls back to a label for the current mode
            Text(
                text =
                    info?.shopName
                        ?: if (state
                                .value
                                .appMode ==
                            AppMode.STANDALONE
                        ) {
                            "My Retail Store"
                        } else {
                            "RenbeLio Operator"
                        },
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Connection status line: standalone badge, unreachable PC, or LAN state
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // appMode is tested first, so standalone mode shows only its badge, whatever
                // isEffectivelyOffline or isOnline hold.
                if (state
                        .value
                        .appMode ==
                    AppMode.STANDALONE
                ) {
                    // The badge uses a fixed color rather than a theme color, and it has no dot in
                    // front of it, unlike the other two branches.
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = Color(0xFF38BDF8),
                    ) {
                        Text(
                            text = "STANDALONE",
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                            color = Color.White,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                } else if (state
                        .value
                        .isEffectivelyOffline
                ) {
                    // Outside standalone mode, isEffectivelyOffline outranks isOnline. Even when
                    // isOnline is true, this branch shows the red dot and OFFLINE badge instead of
                    // the LAN text.
                    Box(
                        modifier =
                            Modifier.size(7.dp)
                                .clip(CircleShape)
                                .background(RoseDanger),
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = RoseDanger,
                    ) {
                        Text(
                            text = "OFFLINE",
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                            color = Color.White,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    Spacer(modifier = Modifier.width(4.dp))
                    // This branch offers no switch prompt; the prompt exists only in the LAN
                    // branch below.
                    Text(
                        text = "PC Unreachable",
                        color = RoseDanger,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                } else {
                    // The dot color, the status text and the text color all test the same isOnline
                    // flag, and all are read within one composition. They therefore always agree:
                    // green with LAN ONLINE, red with LAN OFFLINE.
                    Box(
                        modifier =
                            Modifier.size(7.dp)
                                .clip(CircleShape)
                                .background(
                                    if (state
                                            .value
                                            .isOnline
                                    ) {
                                        EmeraldGreen
                                    } else {
                                        RoseDanger
                                    },
                                ),
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    val statusText =
                        if (state
                                .value
                                .isOnline
                        ) {
                            "LAN ONLINE"
                        } else {
                            "LAN OFFLINE"
                        }
                    Text(
                        text = statusText,
                        color =
                            if (state
                                    .value
                                    .isOnline
                            ) {
                                EmeraldGreen
                            } else {
                                RoseDanger
                            },
                        fontSize = 10.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // The prompt appears only when isOnline is false and pcIsSourceOfTruth is
                    // false. For example, isOnline false with pcIsSourceOfTruth true shows "LAN
                    // OFFLINE" with no prompt. Reaching this check already requires a
                    // non-standalone mode and isEffectivelyOffline being false.
                    if (!state
                            .value
                            .isOnline && !state
                            .value
                            .pcIsSourceOfTruth
                    ) {
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(
                            text = "Switch to Offline?",
                            color = Color.White,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            modifier =
                                Modifier.clickable {
                                    // Tapping asks the model to switch to STANDALONE. Once
                                    // state.value.appMode reports STANDALONE, the first branch
                                    // takes over and this prompt is no longer composed.
                                    model.switchMode(AppMode.STANDALONE)
                                },
                        )
                    }
                }
            }
        }
    }
}
