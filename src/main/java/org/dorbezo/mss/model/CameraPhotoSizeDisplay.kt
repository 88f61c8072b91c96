/*
 * Maps a sensor's cameraPhotoSize to the matching PhotoSize display text, or to null when no size
 * matches.
 */
package org.dorbezo.mss.model

object CameraPhotoSizeDisplay: (Entity) -> String? {
    override fun invoke(item: Entity): String? {
        return (item as Sensor).run {
            PhotoSize.values().find { size -> size.value == cameraPhotoSize }?.displayValue
        }
    }
}
