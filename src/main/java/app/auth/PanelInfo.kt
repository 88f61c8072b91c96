/*
 * Formats panel data for display and classifies panels. Display strings join their parts with " |
 * ". The account comes from EntityLabs.dorvoTiaCache as lowercase hex and then passes through
 * withFormattedAccount. Panel type is read from the first three bytes of a serial padded to 12 hex
 * digits. Model checks are substring matches on a name, and none of the helpers keeps state.
 */
package app.auth

import android.content.Context
import android.os.Build
import androidx.annotation.DrawableRes
import app.extender.EntityLabs
import app.profile.UserRole
import app.session.UserSession
import app.status.AlarmLevel
import app.status.DeviceStatusEvaluator
import java.text.NumberFormat
import java.util.Currency
import org.dorbezo.mss.R
import org.dorbezo.mss.model.PanelSettings

object PanelInfo {

    /**
     * These are the substrings isKnownPanel searches for, case-sensitively, anywhere in a panel
     * name.
     */
    private val PANEL_PREFIXES = arrayOf("MPW", "MP1", "UHW", "UH1", "MPE")

    enum class PanelType {
        UProxMp,
        UProxMpWiFi,
        UProxHub,
        Unknown
    }

    /**
     * Returns "account | name", or the name alone when no account is cached. A null or blank name
     * becomes the none-name string resource.
     */
    fun displayName(settings: PanelSettings?, context: Context): String? {

        val account = withFormattedAccount(context, EntityLabs.dorvoTiaCache.item?.let {
            accountToHex(it.account)
        })

        val name = if (settings?.name.isNullOrBlank()) {
            context.getString(R.string.feature_device_name_none)
        } else {
            settings?.name
        }

        return account?.plus(" | ")?.plus(name) ?: name
    }

    /**
     * Keeps only the non-null parts among account, device code label and hardware version, so with
     * all three missing the result is an empty string.
     */
    fun buildDeviceSummary(settings: PanelSettings?, context: Context): String? {

        return listOfNotNull(
            withFormattedAccount(context, EntityLabs.dorvoTiaCache.item?.let {
                accountToHex(it.account)
            }),
            settings?.deviceCode?.let {
                context.getString(it.stringValue)
            },
            settings?.hardwareVersion?.let {
                context.getString(R.string.feature_device_version_hardware) + " $it"
            }
        ).joinToString(" | ")
    }

    /**
     * Needs exactly 10 characters, else returns an empty string. It reads index 7 before index 6,
     * so "000000GW00" yields "| <Wi-Fi title> | <GPRS title>".
     */
    fun describeChannels(context: Context, channelsInfo: String): String {
        if (channelsInfo.length != 10) return ""
        return "| ${channelTitle(context, channelsInfo[7])} | ${channelTitle(context, channelsInfo[6])}"
    }

    // Maps a channel code letter to its localized title
    private fun channelTitle(context: Context, channel: Char): String {
        return when (channel) {
            'E' -> context.getString(R.string.title_channel_ethernet)
            'G' -> context.getString(R.string.title_channel_gprs)
            'W' -> context.getString(R.string.title_channel_wifi)
            'L' -> context.getString(R.string.title_channel_lte)
            'X' -> context.getString(R.string.title_channel_ethernet_plus_wifi)
            else -> ""
        }
    }

    /**
     * On API 24 and later, a java.util.Currency with a matching code is formatted in the default
     * locale's currency format. Otherwise, or when none matches, the method looks for a Currency2
     * entry whose integer resource equals the code and appends its short-form string to the raw
     * amount. It returns null if neither matches.
     */
    fun formatAmount(context: Context, amount: Double, numericCode: Int): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findCurrency(numericCode)?.let {
                val nf = NumberFormat.getCurrencyInstance()
                nf.currency = it

                return nf.format(amount)
            }
        }

        return Currency2.values()
            .firstOrNull { numericCode == context.resources.getInteger(it.numericCode) }
            ?.shortForm
            ?.let { resId ->
                "$amount ${context.getString(resId)}"
            }
    }

    /**
     * Scans all available currencies in turn and returns null when no numeric code matches.
     */
    fun findCurrency(numericCode: Int): Currency? {
        return Currency.getAvailableCurrencies().firstOrNull { it.numericCode == numericCode }
    }

    /**
     * Strips non-digits and fills the twelve X slots of the mask in order. Output stops at the
     * first mask character reached after the digits run out, so "3805" gives "+38 (05" and empty
     * input gives "". Digits beyond the twelfth are dropped.
     */
    fun formatPhone(phoneNumber: String): String {
        val normalized = phoneNumber.filter(Char::isDigit)

        val result = StringBuilder()
        var digitIndex = 0
        for (maskChar in "+XX (XXX) XXX-XX-XX") {
            if (digitIndex >= normalized.length) break
            if (maskChar == 'X') {
                result.append(normalized[digitIndex])
                digitIndex++
            } else {
                result.append(maskChar)
            }
        }
        return result.toString()
    }

    /**
     * Zero is treated like null. Other values become lowercase hex, so 255 gives "ff".
     */
    fun accountToHex(account: Long?): String? {
        return if (account == null || account == 0L) null else account.toString(16)
    }

    /**
     * All three recognized panel types share one icon, and Unknown gets the error icon.
     */
    @DrawableRes
    fun panelIconRes(typePanel: PanelType): Int {
        return when (typePanel) {
            PanelType.UProxMp, PanelType.UProxHub, PanelType.UProxMpWiFi -> R.drawable.ic_general_panel_item
            else -> R.drawable.error_icon
        }
    }

    /**
     * Left-pads the hex form to 12 digits and splits it into six byte values. For example,
     * 0x89B000001 becomes 00089b000001, giving bytes 00 08 9B 00 00 01, which panelTypeOf reads as
     * UProxMp.
     */
    fun typeFromSerial(serial: Long): PanelType {

        var hexSerialNumber = serial.toString(16)

        if (hexSerialNumber.length < 12) {
            repeat(12 - hexSerialNumber.length) {
                hexSerialNumber = "0$hexSerialNumber"
            }
        }

        val serialNumberBytes = ShortArray(6)
        for (index in 0..hexSerialNumber.length - 2 step 2) {
            val byteIndex: Int = index / 2
            val byteValue: String = hexSerialNumber.substring(index..index + 1)
            val shortValue: Short = byteValue.toShort(16)
            serialNumberBytes[byteIndex] = shortValue
        }

        return panelTypeOf(serialNumberBytes)
    }

    /**
     * Only the first three bytes decide the type, and bytes 3 to 5 are ignored.
     */
    private fun panelTypeOf(serial: ShortArray): PanelType {
        return when {

            // UProxMp
            serial[0] == 0.toShort() && serial[1] == 0x08.toShort() && serial[2] == 0x9B.toShort() -> {
                PanelType.UProxMp
            }

            // UProxHub
            serial[0] == 0.toShort() && serial[1] == 0x08.toShort() && serial[2] == 0xB3.toShort() -> {
                PanelType.UProxHub
            }

            // UProxMpWiFi
            serial[0] == 0.toShort() && serial[1] == 0x08.toShort() && serial[2] == 0xB7.toShort() -> {
                PanelType.UProxMpWiFi
            }

            else -> PanelType.Unknown
        }
    }

    fun isKnownPanel(name: String): Boolean {
        return PANEL_PREFIXES.any { name.contains(it) }
    }

    fun isMpw(name: String): Boolean {
        return name.contains("MPW")
    }

    fun isMp1(name: String): Boolean {
        return name.contains("MP1")
    }

    fun isUhw(name: String): Boolean {
        return name.contains("UHW")
    }

    fun isUh1(name: String): Boolean {
        return name.contains("UH1")
    }

    fun isMpe(name: String): Boolean {
        return name.contains("MPE")
    }

    /**
     * A null settings object counts as offline, and in hasNormalPower as not on normal power.
     */
    fun isOnline(settings: PanelSettings?): Boolean {
        return settings?.online == true
    }

    fun hasNormalPower(settings: PanelSettings?): Boolean {
        return settings?.isNormalPower == true
    }

    /**
     * True when DeviceStatusEvaluator finds the flag non-empty and the level is not Unknown.
     * isConnectedState applies the same condition.
     */
    fun isKnownState(flag: Int?, stateDevice: AlarmLevel): Boolean {
        return !DeviceStatusEvaluator.isEmptyFlag(flag) && stateDevice != AlarmLevel.Unknown
    }

    fun isAlarmOrBusy(flag: Int?): Boolean {
        return DeviceStatusEvaluator.isTroubleFlag(flag) ||
                DeviceStatusEvaluator.isUnknownFlag(flag)
    }

    fun isConnectedState(flag: Int?, stateDevice: AlarmLevel): Boolean {
        return !DeviceStatusEvaluator.isEmptyFlag(flag) && stateDevice != AlarmLevel.Unknown
    }

    /**
     * Zero-pads to four characters only when a web user whose role is not User is present, so "1f"
     * becomes "001f". Otherwise, and for null, the account passes through unchanged.
     */
    fun withFormattedAccount(context: Context, account: String?): String? {
        val webUser = UserSession.getWebUser(context)
        return if (webUser != null && webUser.role != UserRole.User) {
            account?.padStart(4, '0')
        } else {
            account
        }
    }

}
