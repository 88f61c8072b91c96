/*
 * Photo quality levels, each pairing an integer value with a string resource id for its label,
 * from black-and-white through low, medium and high colour.
 */
package org.dorbezo.mss.model

import androidx.annotation.StringRes
import org.dorbezo.mss.R

enum class PhotoQuality(val value: Int, @StringRes val nameRes: Int) {
    BlackAndWhite(
        0,
        R.string.feature_photo_configuration_photo_quality_black_and_white
    ),
    Low(
        1,
        R.string.feature_photo_configuration_photo_quality_color_low_quality
    ),
    Medium(
        2,
        R.string.feature_photo_configuration_photo_quality_color_mid_quality
    ),
    High(
        3,
        R.string.feature_photo_configuration_photo_quality_color_high_quality
    )
}
