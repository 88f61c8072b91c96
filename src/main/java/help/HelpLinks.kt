/*
 * Opens device and panel documentation pages in an external viewer. Each public entry point
 * ignores a null activity and then picks a URL. For a device it uses a fixed mapping by type; for
 * a panel it uses the panel's connection type. The URL goes to openUrl, which fires a view intent.
 * Unmapped device types, and panels that are neither Wi-Fi nor LTE, fall back to the same general
 * page.
 */
package help

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.auth.DeviceType
import app.auth.DeviceType.*
import app.status.DeviceStatusEvaluator
import app.status.NetworkType
import org.dorbezo.mss.model.PanelSettings

object HelpLinks {

    /**
     * A null activity makes the call return without opening anything.
     */
    fun openDeviceDoc(activity: Activity?, deviceCode: DeviceType) {
        if (activity === null) return
        val url = getDocUrlForDevice(deviceCode)
        openUrl(url, activity)
    }

    fun openPanelDoc(activity: Activity?, panel: PanelSettings) {
        if (activity === null) return
        val url = getDocUrlForPanel(panel)
        openUrl(url, activity)
    }

    private fun openUrl(url: String, activity: Activity) {
        // Hands the URL to whatever app handles ACTION_VIEW, typically a browser, by starting it
        // from the given activity.
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        activity.startActivity(browserIntent)
    }

    /**
     * Several variants share a page: SirenV2 with Siren, SmokeTMP with Smoke, WdcLongV2 with
     * WdcLong, PirV2 and PirCam with PirSimple, WdcUni with WdcPlus, and KeyboardG1V2 with
     * KeypadG1. Any type not listed falls to the else branch and gets the general page.
     */
    private fun getDocUrl(deviceCode: DeviceType): String {
        return when (deviceCode) {
            SirenOutdoor -> {
                "https://www.docs-portal.example/doc_sirenout"
            }

            Siren -> {
                "https://www.docs-portal.example/doc_siren"
            }

            SirenV2 -> {
                "https://www.docs-portal.example/doc_siren"
            }

            Smoke -> {
                "https://www.docs-portal.example/doc_smoke"
            }

            SmokeTMP -> {
                "https://www.docs-portal.example/doc_smoke"
            }

            Water -> {
                "https://www.docs-portal.example/doc_water"
            }

            Valve -> {
                "https://www.docs-portal.example/doc_valve"
            }

            Wdc -> {
                "https://www.docs-portal.example/doc_wdcout"
            }

            WdcMini -> {
                "https://www.docs-portal.example/doc_wdc_mini"
            }

            WdcPlus -> {
                "https://www.docs-portal.example/doc_wdcplus"
            }

            WdcLong -> {
                "https://www.docs-portal.example/doc_wdclong"
            }

            WdcLongV2 -> {
                "https://www.docs-portal.example/doc_wdclong"
            }

            PirCombi -> {
                "https://www.docs-portal.example/doc_pircombi"
            }

            PirSimple -> {
                "https://www.docs-portal.example/doc_pir"
            }

            PirCombiV2 -> {
                "https://www.docs-portal.example/doc_pircombi"
            }

            PirV2 -> {
                "https://www.docs-portal.example/doc_pir"
            }

            PirCam -> {
                "https://www.docs-portal.example/doc_pir"
            }

            WdcUni -> {
                "https://www.docs-portal.example/doc_wdcplus"
            }

            Extender -> {
                "https://www.docs-portal.example/doc_extender"
            }

            KeyboardG1V2 -> {
                "https://www.docs-portal.example/doc_keypadg1"
            }

            KeypadG1 -> {
                "https://www.docs-portal.example/doc_keypadg1"
            }

            KeypadG4 -> {
                "https://www.docs-portal.example/doc_keypadg4"
            }

            // Standard and 4B share one page, while QuariZoPanic maps to a separate one.
            QuariZoStandard -> {
                "https://www.docs-portal.example/doc_quarizo"
            }

            QuariZo4B -> {
                "https://www.docs-portal.example/doc_quarizo"
            }

            QuariZoPanic -> {
                "https://www.docs-portal.example/doc_button"
            }

            PirOutdoor -> {
                "http://www.docs-portal.example/doc_pirout"
            }

            PirOutdoorV2 -> {
                "http://www.docs-portal.example/doc_pirout"
            }

            Wireport -> {
                "https://www.docs-portal.example/doc_wireprt"
            }

            else -> {
                "https://www.docs-portal.example/doc_mp"
            }
        }
    }

    /**
     * Only forwards to getDocUrl; the panel path likewise just forwards to getPanelDocUrl.
     */
    private fun getDocUrlForDevice(deviceCode: DeviceType): String {
        return getDocUrl(deviceCode)
    }

    private fun getDocUrlForPanel(panel: PanelSettings): String {
        return getPanelDocUrl(panel)
    }

    /**
     * Identity comparison on enum constants behaves the same as equality. Wifi and LTE get their
     * own pages. Ethernet, or any other value the evaluator returns, gets the general page, the
     * same one used for unlisted devices.
     */
    private fun getPanelDocUrl(panel :PanelSettings):String {
        val connectionType = DeviceStatusEvaluator.connectionType(panel)
        return if(connectionType===NetworkType.Wifi)"https://www.docs-portal.example/doc_mpwifi"
                else if(connectionType===NetworkType.LTE)"https://www.docs-portal.example/doc_mplte"
                else  "https://www.docs-portal.example/doc_mp"
    }
}
