/*
 * Lists two kinds of additional information, each holding the ID of the string resource that shows
 * its localized name.
 */
package app.profile

import org.dorbezo.mss.R

/**
 * Типы дополнительной информации.
 *
 * @property nameResource ID строкового ресурса, содержащего локализованное имя типа.
 */
enum class AdditionalInfoType(val nameResource: Int) {

    COMPANY(R.string.feature_panel_additional_info_leased),
    CLIENT(R.string.feature_panel_additional_info_affiliation_client)

}
