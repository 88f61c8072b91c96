/*
 * Photo sizes, each with a value, a display resolution and a photo limit.
 */
package org.dorbezo.mss.model

enum class PhotoSize(val value: Int, val displayValue: String, val maxPhotosAmount: Int) {
    Small(0, "240x176", 5),
    Mid(1, "320x240", 3),
    High(2, "640x480", 1)
}
