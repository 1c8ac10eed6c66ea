package com.renbelio.operator.data.local

/**
 * Coarse-grained connection state passed to the UI.
 */
enum class ConnectionHealth { ONLINE, OFFLINE, CHECKING, UNKNOWN }
