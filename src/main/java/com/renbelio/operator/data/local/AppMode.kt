package com.renbelio.operator.data.local

/**
 * Which connectivity the operator app is currently using.
 */
enum class AppMode { STANDALONE, CONNECTED_PC }
