/*
 * Launches MainActivity under Robolectric and checks that the splash heading is followed by a
 * billing screen showing STANDALONE and zero bills.
 */
package com.renbelio.operator

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun splashMovesOnToBilling() {
        compose.onNodeWithText("SMART POS & BILLING OPERATOR").assertExists()
        // Advances the Compose test clock 2,000 ms instead of sleeping, so the splash's timed move
        // runs at once.
        compose.mainClock.advanceTimeBy(2_000)
        compose.onNodeWithText("STANDALONE").assertExists()
        compose.onNodeWithText("Bills (0)").assertExists()
    }
}
