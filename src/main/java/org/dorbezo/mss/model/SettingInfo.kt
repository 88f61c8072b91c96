/*
 * Pairs a required localized name with an optional localized description, which is null by
 * default.
 */
package org.dorbezo.mss.model

data class SettingInfo(
    val localizedName: String,
    val localizedDescription: String? = null,
)
