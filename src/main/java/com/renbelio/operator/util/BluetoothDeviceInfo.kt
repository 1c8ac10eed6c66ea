package com.renbelio.operator.util

/**
 * A paired Bluetooth device as offered for printing: its shown name and MAC address.
 */
data class BluetoothDeviceInfo(val name: String, val address: String)
