/*
 * Entity that reports a nullable signal level and derives whether a signal is present.
 */
package org.dorbezo.mss.model

import app.status.DeviceStatusEvaluator

interface SignalEntity : Entity {
    val signal: Int?
    val isSignalPresent: Boolean
        get() = !DeviceStatusEvaluator.isSignalFault(signal)
}
