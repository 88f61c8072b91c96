/*
 * Each constant carries its remote config key string in value.
 */
package org.dorbezo.mss.model

enum class RemoteConfigKeys(val value: String) {
    GOOGLE_RECAPTCHA_KEY_PROD("prod_google_captcha_site_key_android"),
    GOOGLE_RECAPTCHA_KEY_DEV("dev_google_captcha_site_key_android"),
    ENDPOINTS_WITH_RECAPTCHA("google_captcha_address_all")
}
