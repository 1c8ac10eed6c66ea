package com.renbelio.operator

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.renbelio.operator.ui.theme.RenbeLioOperatorTheme
import com.renbelio.operator.ui.theme.slateBackground
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hilt_MainActivity is generated from this annotation, so removing it breaks the superclass and
 * field injection.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            RenbeLioOperatorTheme {
                // Fills the whole window with slateBackground, so every screen in the nav host
                // sits on it.
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = slateBackground
                ) {
                    OperatorAppNavHost()
                }
            }
        }
    }
}
