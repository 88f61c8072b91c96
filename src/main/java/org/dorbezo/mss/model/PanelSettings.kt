/*
 * Holds one panel's settings and live status as parsed by Gson, plus derived properties that turn
 * the raw integer codes into labels, icons, values and flags. Raw states such as gsm, wifi, power
 * and ethernet are not read as plain values but passed to DeviceStatusEvaluator flag checks,
 * PanelInfo helpers or enum lookups. All link data sits in the nullable nested Communication, so
 * every derived property reads it null-safely. The SIM icon and level getters take their panel
 * status from the panel that EntityLabs.getPanelSettings() returns, not from this instance, so
 * their result depends on that stored panel.
 */
package org.dorbezo.mss.model

import android.content.Context
import app.auth.DeviceIcons
import app.auth.DeviceType
import app.auth.PanelInfo
import app.extender.EntityLabs
import app.status.DeviceStatus
import app.status.DeviceStatusEvaluator
import arm.confirm.ArmConfirmation
import com.google.gson.annotations.SerializedName
import org.dorbezo.mss.R

/**
 * Every constructor parameter has a default, so PanelSettings() builds an empty instance, which
 * the SIM icon getters use as a fallback; index is the only non-null field and defaults to 1, and
 * traffic is read from the JSON key bytesReceived.
 */
data class PanelSettings(
    @SerializedName("index")
    override val index: Int = 1,
    @SerializedName("serial")
    override var serial: Long? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("state")
    var state: Int? = null,
    @SerializedName("batteryState")
    var batteryState: Int? = null,
    @SerializedName("power")
    var power: Int? = null,
    @SerializedName("tamper")
    var tamper: Int? = null,
    @SerializedName("radioJamDetectionDisabled")
    var radioJamDetectionDisabled: Int? = null,
    @SerializedName("tamperDisabled")
    var tamperDisabled: Int? = null,
    @SerializedName("type")
    override var type: Int? = null,
    @SerializedName("version")
    override var version: String? = null,
    @SerializedName("lastActivityTime")
    var lastActivityTime: Int? = null,
    @SerializedName("lastActivitySecondsPassed")
    var lastActivitySecondsPassed: Int? = null,
    @SerializedName("hardwareModification")
    var hardwareModification: String? = null,
    @SerializedName("powerLostTimeoutMinutes")
    var powerLostTimeoutMinutes: Int? = null,
    @SerializedName("batteryCapacity")
    var batteryCapacity: Int? = null,
    @SerializedName("alarmAutoCancelTimeout")
    var alarmAutoCancelTimeout: Int? = null,
    @SerializedName("bytesReceived")
    var traffic: Long? = null,
    @SerializedName("indicationType")
    var indicationType: Int? = null,
    @SerializedName("versionCode")
    var versionCode: Int? = null,
    @SerializedName("operationMode")
    var operationMode: Int? = null,
    @SerializedName("communication")
    var communication: Communication? = null,
    @SerializedName("airRaidAlarmRegionId")
    var airRaidAlarmRegionId: Int? = null,
    @SerializedName("timeZoneName")
    var timeZoneName: String? = null,
    @SerializedName("engineerModeSecondsLeft")
    var engineerModeSecondsLeft: Long? = null,
    @SerializedName("engineerModeEnabled")
    var engineerModeEnabled: Int? = null,
    @SerializedName("online")
    var online: Boolean? = null,
    @SerializedName("userPinCodeLength")
    var userPinCodeLength: Int? = null,
) : DeviceEntity, NamedEntity, Updatable {

    // A blank name counts as no name here, the same as null.
    override val hasName get() = !name.isNullOrBlank()

    // Only null falls back to the string resource; a blank name is returned unchanged.
    override fun buildName(context: Context) = this.name ?: context.getString(R.string.feature_device_name_none)

    // Both SIM label helpers pass that SIM's level and state to DeviceIcons.gsmLabel, and both
    // values are null when communication is null.
    fun getSim1TypeText(context: Context) = DeviceIcons.gsmLabel(context, communication?.gsmLevel, communication?.gsm)
    fun getSim2TypeText(context: Context) = DeviceIcons.gsmLabel(context, communication?.gsm2Level, communication?.gsm2)

    // The status is evaluated for the panel stored in EntityLabs, with an empty PanelSettings()
    // used when none is stored, so a missing stored panel does not reach a null assertion here.
    val sim1LevelImageRes get() = run {
        val status = DeviceStatusEvaluator.panelStatus(EntityLabs.getPanelSettings() ?: PanelSettings())
        DeviceIcons.signalIconRes(communication?.gsmLevel, communication?.gsm, status)
    }

    // Same as sim1LevelImageRes, but using the SIM 2 state and level.
    val sim2LevelImageRes get() = run {
        val status = DeviceStatusEvaluator.panelStatus(EntityLabs.getPanelSettings() ?: PanelSettings())
        DeviceIcons.signalIconRes(communication?.gsm2Level, communication?.gsm2, status)
    }

    // Returns gsmLevel only when PanelInfo.isKnownState accepts the gsm state for the evaluated
    // status, and null otherwise; the !! throws NullPointerException when EntityLabs holds no
    // panel.
    val sim1LevelValue get() = run {
        val status = DeviceStatusEvaluator.panelStatus(EntityLabs.getPanelSettings()!!)
        val state = communication?.gsm
        val level = communication?.gsmLevel
        level?.takeIf { PanelInfo.isKnownState(state, status) }
    }

    // Same as sim1LevelValue, but using the SIM 2 state and level.
    val sim2LevelValue get() = run {
        val status = DeviceStatusEvaluator.panelStatus(EntityLabs.getPanelSettings()!!)
        val state = communication?.gsm2
        val level = communication?.gsm2Level
        level?.takeIf { PanelInfo.isKnownState(state, status) }
    }


    // Combines the formatted phone number with the operator and balance text; the phone is
    // formatted only when non-blank, and buildBalance gives "" unless balance, currency code and
    // operator code are all present.
    fun getSim1BalanceInfo(context: Context) = run {
        val phone = communication?.gsmPhoneNumber?.takeIf { it.isNotBlank() }?.let { PanelInfo.formatPhone(it) }
        val balance = buildBalance(
            context,
            communication?.gsmBalance,
            communication?.gsmBalanceCurrencyCode,
            communication?.gsmOperatorCode
        )
        // Blank parts are dropped and the rest joined with " | ", so a phone number with no
        // balance data yields just the phone, and null comes back instead of "" when both parts
        // are empty.
        listOfNotNull(phone?.takeIf { it.isNotBlank() }, balance.takeIf { it.isNotBlank() }).joinToString(" | ").takeIf { it.isNotEmpty() }
    }

    // Skips the first two characters of hardwareModification and parses the rest as an integer,
    // using "1" when the field is null or nothing is left; for example "AB05" becomes "5.0", and a
    // non-numeric remainder makes toInt throw NumberFormatException.
    val hardwareVersion get() = run {
        val modification = hardwareModification?.drop(2).takeIf { !it.isNullOrBlank() } ?: "1"
        "${modification.toInt()}.0"
    }

    // True only when the wifi state is none of the info, empty or trouble flags; a null
    // communication passes null into all three checks.
    val isConnectedToWifi get() = run {
        val state = communication?.wifi
        !DeviceStatusEvaluator.isInfoFlag(state) && !DeviceStatusEvaluator.isEmptyFlag(state) && !DeviceStatusEvaluator.isTroubleFlag(state)
    }

    val isDynamicIpAddress get() = run {
        val address = communication?.ethernetIPAddress ?: return@run false
        if (address.isBlank()) return@run true
        address.split(".").map { it.toInt() }.sum() == 0
    }

    // Returns "" when any input is null so that getSim1BalanceInfo can drop it; otherwise it
    // returns "operator | amount", with the amount formatted by PanelInfo.formatAmount using
    // currencyCode as the numeric currency code.
    private fun buildBalance(context: Context, balance: Double?, currencyCode: Int?, typeCode: Int?) =
        if (balance == null || currencyCode == null || typeCode == null) {
            ""
        } else {
            val balanceValue = PanelInfo.formatAmount(context, balance, numericCode = currencyCode)
            val operatorName = getOperatorName(context, typeCode)
            arrayOf(operatorName, balanceValue).joinToString(" | ")
        }

    // A SIM counts as on standby when its state carries the progress flag.
    private fun isSimCardInStandByMode(state: Int?) = DeviceStatusEvaluator.isProgressFlag(state)

    // SIM 1 is the main card whenever fewer than two SIMs are reported; with both reported, it is
    // not main if its gsm state has the progress flag.
    val isSim1MainCard get() =
        !are2SimsSupported || !isSimCardInStandByMode(communication?.gsm)

    // Looks up the DeviceType whose value equals type, falling back to Unknown when none matches.
    val deviceCode get() = DeviceType.entries.find { it.value == type } ?: DeviceType.Unknown

    // Only the presence of both gsm and gsm2 states counts here, not their values.
    val are2SimsSupported get() =  listOfNotNull(communication?.gsm, communication?.gsm2).size == 2

    // Falls back to Enabled when no ArmConfirmation value matches tamperDisabled.
    val trackTamperState get() = ArmConfirmation.entries.find { it.value == tamperDisabled } ?: ArmConfirmation.Enabled

    // An explicit engineerModeEnabled decides on its own: 0 with 120 seconds left gives false.
    // Only when that field is null does a positive seconds count turn the mode on, so null with
    // 120 seconds left gives true.
    val isEngineeringModeOn get() = engineerModeEnabled == 1 || (engineerModeEnabled == null && (engineerModeSecondsLeft ?: 0L) > 0)

    // Counts as supported whenever the panel reports engineerModeEnabled, even when its value is
    // 0.
    val isEngineeringModeToggleSupported get() = engineerModeEnabled != null

    // Falls back to Off when no SirenMode value matches indicationType.
    val indicationMode get() = DeviceStatus.SirenMode.entries.find { it.value == indicationType } ?: DeviceStatus.SirenMode.Off

    // Only an APN name that is present but blank counts as dynamic; a null communication or a null
    // name gives false.
    val isDynamicApnSim1 get() = communication?.gsmApnName?.isBlank() == true
    val isDynamicApnSim2 get() = communication?.gsm2ApnName?.isBlank() == true

    val isPanelActive get() = PanelInfo.isOnline(this)

    // Support is judged by whether the wifi state is present at all, not by its value;
    // isEthernetSupported below does the same for ethernet.
    val isWiFiSupported get() = communication?.wifi != null

    // Power counts as normal unless the power state carries the trouble flag, so null is treated
    // through isTroubleFlag(null).
    val isNormalPower get() = !DeviceStatusEvaluator.isTroubleFlag(power)

    val isEthernetSupported get() = communication?.ethernet != null

    // ethernet and ethernetState both return the same raw communication.ethernet value, and each
    // pass-through here is null when communication is null.
    val ethernet get() = communication?.ethernet
    val ethernetState get() = communication?.ethernet
    val ethernetIPAddress get() = communication?.ethernetIPAddress
    val ethernetIPMask get() = communication?.ethernetIPMask
    val ethernetGateway get() = communication?.ethernetGateway
    val ethernetDNS get() = communication?.ethernetDNS

    val wifiState get() = communication?.wifi

    // True only when operationMode equals -1; null gives false.
    override val isBeingUpdated: Boolean get() = operationMode != null && operationMode == -1

    // Groups the per-link fields for SIM 1, SIM 2, Ethernet and Wi-Fi; all of them are nullable,
    // and the Supported checks and are2SimsSupported rely on a missing link leaving its state
    // null.
    data class Communication(
        //SIM 1
        @SerializedName("gsm")
        var gsm: Int? = null,
        @SerializedName("gsmLevel")
        var gsmLevel: Int? = null,
        @SerializedName("gsmPhoneNumber")
        var gsmPhoneNumber: String? = null,
        @SerializedName("gsmBalance")
        var gsmBalance: Double? = null,
        @SerializedName("gsmBalanceCurrencyCode")
        var gsmBalanceCurrencyCode: Int? = null,
        @SerializedName("gsmOperatorCode")
        var gsmOperatorCode: Int? = null,
        @SerializedName("gsmApnName")
        var gsmApnName: String? = null,
        @SerializedName("gsmApnUser")
        var gsmApnUser: String? = null,
        @SerializedName("gsmApnPassword")
        var gsmApnPassword: String? = null,

        //SIM 2
        @SerializedName("gsm2")
        var gsm2: Int? = null,
        @SerializedName("gsm2Level")
        var gsm2Level: Int? = null,
        @SerializedName("gsm2ApnName")
        var gsm2ApnName: String? = null,
        @SerializedName("gsm2ApnUser")
        var gsm2ApnUser: String? = null,
        @SerializedName("gsm2ApnPassword")
        var gsm2ApnPassword: String? = null,
        @SerializedName("gsm2OperatorCode")
        var gsm2OperatorCode: Int? = null,
        @SerializedName("gsm2PhoneNumber")
        var gsm2PhoneNumber: String? = null,
        @SerializedName("gsm2Balance")
        var gsm2Balance: Double? = null,
        @SerializedName("gsm2BalanceCurrencyCode")
        var gsm2BalanceCurrencyCode: Int? = null,

        //ETHERNET
        @SerializedName("ethernet")
        var ethernet: Int? = null,
        @SerializedName("ethernetIPAddress")
        var ethernetIPAddress: String? = null,
        @SerializedName("ethernetIPMask")
        var ethernetIPMask: String? = null,
        @SerializedName("ethernetGateway")
        var ethernetGateway: String? = null,
        @SerializedName("ethernetDNS")
        var ethernetDNS: String? = null,

        //WIFI
        @SerializedName("wifi")
        var wifi: Int? = null,
        @SerializedName("wifiLevel")
        var wifiLevel: Int? = null,
        @SerializedName("wifiName")
        var wifiName: String? = null,
        @SerializedName("wifiPassword")
        var wifiPassword: String? = null,

    )
}
