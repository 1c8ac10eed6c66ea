package com.renbelio.operator.ui.screens.setup

import com.renbelio.operator.data.model.OperatorInfoDto

/** Exactly 4 states. */
sealed interface SetupUiState {
    /** Initial state, nothing tested yet. */
    object Idle : SetupUiState

    /** A connection test is running. */
    object Testing : SetupUiState

    /** Test succeeded; normalizedUrl is the URL that was tested. */
    data class Success(val info: OperatorInfoDto, val normalizedUrl: String) : SetupUiState

    /** Connection failed with the given message. */
    data class Error(val message: String) : SetupUiState
}
