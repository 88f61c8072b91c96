/*
 * Pairs a device type with its name, hint and optional image, given either as an Int or as a
 * composable.
 */
package org.dorbezo.mss.model

import androidx.compose.runtime.Composable
import app.auth.DeviceType

data class AddingDeviceModel(val deviceCode: DeviceType, val name: String, val hint: String, val additionManualImage: Int?, val composableAdditionImage: (@Composable () -> Unit)? = null)
