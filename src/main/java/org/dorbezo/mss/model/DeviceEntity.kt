/*
 * Extends Entity with a device's nullable serial number, numeric type and version string.
 */
package org.dorbezo.mss.model

interface DeviceEntity: Entity {

    // Device
    val serial: Long?
    val type: Int?
    val version: String?
}
