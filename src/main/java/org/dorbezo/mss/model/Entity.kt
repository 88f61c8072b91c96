/*
 * Base interface extended by DeviceEntity and CalibrationEntity; it requires only an integer
 * index.
 */
package org.dorbezo.mss.model

interface Entity {

    val index: Int
}
