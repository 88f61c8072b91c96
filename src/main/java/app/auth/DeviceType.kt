/*
 * Lists known device kinds. Each pairs an integer code with a string resource for its title, and
 * several kinds share one title, such as Siren and SirenV2. The two methods derive extra facts
 * from the constant itself and do not use the code.
 */
package app.auth

import org.dorbezo.mss.R

enum class DeviceType(val value: Int, val stringValue: Int) {
    SirenOutdoor(0xA7, R.string.title_siren_outdoor),
    Siren(0xA2, R.string.title_siren),
    SirenV2(0xAD, R.string.title_siren),
    Smoke(0xA3, R.string.title_smoke),
    Water(0x7E, R.string.title_water),
    Valve(0xA5, R.string.title_valve),
    WdcMini(0xA6, R.string.title_wdc_mini),
    PirSimple(0x9F, R.string.title_pir),
    WdcLong(0xA0, R.string.title_wdc_long),
    WdcLongV2(0xAE, R.string.title_wdc_long),
    PirCombi(0x9D, R.string.title_pir_combi),
    PirCombiV2(0xAB, R.string.title_pir_combi),
    PirV2(0xAC, R.string.title_pir),
    Extender(0xA8, R.string.title_retranslator),
    KeypadG4(0x9C, R.string.title_keypad),
    KeypadG1(0x9E, R.string.title_keypad_mini),
    KeyboardG1V2(0xA9, R.string.title_keypad_mini),
    Multiplexer(0xAF, R.string.title_multiplexer),
    UProxMP(0x9B, R.string.title_uprox_mp),
    UProxMPX(0xB7, R.string.title_uprox_mpx),
    QuariZoStandard(0xA4, R.string.feature_quarizo_slides_quarizo),
    QuariZoPanic(0xB0, R.string.feature_quarizo_slides_panic_button),
    Wdc(0xB1, R.string.title_wdc),
    Wireport(0xB2, R.string.title_wireport),
    UProxMPXG(0xB3, R.string.title_uprox_mpx_g),
    PirOutdoor(0xB4, R.string.title_pir_outdoor),
    PirOutdoorV2(0xBB, R.string.title_pir_outdoor),
    PirCam(0xBA, R.string.title_pir_cam),
    Relay220V(0xB5, R.string.title_relay_ac),
    Relay12V(0xB6, R.string.title_relay_dc),
    SmokeTMP(0xB8, R.string.title_smoke),
    QuariZo4B(0xB9, R.string.feature_quarizo_slides_quarizo),
    WdcPlus(0xBD, R.string.title_wdc_plus),
    WdcUni(0xC2, R.string.title_wdc_uni),
    Unknown(0x0, R.string.feature_cloud_discovery_panels_state_unknown),
    ;

    /**
     * Returns "3.0" only for Wdc, "2.0" for the eight kinds listed below it, and "1.0" for every
     * other kind, Unknown included; for example, PirV2 gives "2.0" and PirSimple gives "1.0".
     */
    fun getHardwareVersion(): String {
        return when (this) {
            Wdc -> "3.0"
            PirCombiV2,
            PirOutdoorV2,
            WdcUni,
            PirV2,
            SirenV2,
            WdcLongV2,
            WdcPlus,
            KeyboardG1V2 -> "2.0"
            else -> "1.0"
        }
    }

    /**
     * True only for PirCombi and PirCombiV2; every other kind, Unknown included, gives false.
     */
    fun isDoubleIndex(): Boolean {
        return when (this) {
            PirCombiV2,
            PirCombi -> true
            else -> false
        }
    }
}
