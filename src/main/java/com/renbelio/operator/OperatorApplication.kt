/*
 * Application class marked for Hilt, so injection is set up app-wide.
 */
package com.renbelio.operator

import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class OperatorApplication : Hilt_OperatorApplication()
