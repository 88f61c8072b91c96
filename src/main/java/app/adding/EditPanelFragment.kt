/*
 * Shows one alarm panel's state and settings and opens an editing dialog for each setting.
 * Settings are read from PanelSettingsCache on every use through getPanelSettings(), and
 * per-account choices come from the stored session. refreshPanelViews redraws everything;
 * onViewCreated calls it once, and observePanelSettings calls it again on each settings emission.
 * A two-step firmware request fills firmwareInfo and shows the update button. A CountDownTimer
 * shows the engineering-mode time. Rx subscriptions live in one CompositeDisposable, which onStop
 * and onDestroyView clear.
 */
package app.adding

import android.os.Bundle
import android.os.CountDownTimer
import android.text.format.DateUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import app.network2.ApiProvider as ApiClients
import app.ui2.DeviceFragment
import app.chart.temperature.BatteryChartDialog
import brivator.CountryItem
import app.binding.EditPanelBinding as FragmentEditPanelBinding
import help.HelpLinks
import app.status.AlarmLevel
import app.status.DeviceStatusEvaluator
import app.status.DeviceStatus as PanelModes
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import commondialogs.DialogHelper as DialogNavigator
import app.extender.EntityNotifiers as DevicesNotifier
import app.extender.PanelSettingsStore as PanelSettingsCache
import org.dorbezo.mss.R
import org.dorbezo.mss.model.DisableTrackJamDetectionState
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.FirmwareEnum
import org.dorbezo.mss.model.FirmwareInfo
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.RegionViewModel
import app.net.WebSocketCommandBuilder
import org.dorbezo.mss.model.TrackSimType
import org.dorbezo.mss.model.response.RestResponse
import devices.dialogfragment.PanelAlarmAutoCancelDialog as AlarmAutoCancelDialog
import devices.dialogfragment.AutoUpdateFirmwareDialogFragment
import devices.dialogfragment.EditAirRaidAlarmRegionDialogFragment
import devices.dialogfragment.EditPanelApnDialogFragment
import devices.dialogfragment.DeviceTextDialog
import devices.dialogfragment.EditPanelWifiDialog
import devices.dialogfragment.TrackTamperDialog as EditRadioJamDetectionDialogFragment
import devices.dialogfragment.EditTrackSimDialogFragment
import devices.dialogfragment.EditTrackTamperDialog
import devices.dialogfragment.EthernetDhcpDialog
import devices.dialogfragment.IndicationDialog
import devices.dialogfragment.RebootPanelDialogFragment
import devices.dialogfragment.TrackTamperData as TrackTamperConfig
import devices.dialogfragment.UpdateFirmwareDialog
import retrofit2.Response
import app.group.update.GroupsFragment as SessionsFragment
import panel.country.EditPanelCountryDialogFragment
import panel.country.EditPinCodeLengthDialogFragment
import panel.country.EditTimezoneDialogFragment
import settingsdialogs.EngineerModeDialogFragment
import arm.confirm.ArmConfirmation as TamperState
import app.common.AccountPanel as StoredAccountPanel
import app.theme.AppTheme
import app.panel.settings.formatGmtOffset
import app.auth.SessionStore as AccountPanelStorage
import app.auth.AuthorizedUser
import app.auth.DeviceStateGuard
import app.auth.PanelInfo
import commondialogs.DialogHelper
import app.auth.FragmentNavigator
import app.auth.DeviceIcons as StatusImagesMapper
import app.panel.SimCardsExtendedInfoView
import app.auth.popFragmentBackStack
import app.auth.getActivityFragmentManager
import app.auth.viewBinding
import app.net.SubscriptionRegistry as WebSocketClient
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class EditPanelFragment :
    DeviceFragment(R.layout.fragment_edit_panel) {

    /**
     * Valid only while the fragment's view exists. Every update method goes through it, so none of
     * them may run after onDestroyView.
     */
    private val binding by viewBinding(FragmentEditPanelBinding::bind)
    /**
     * The engineering-mode countdown that is currently running, or null. Callers cancel it through
     * resetEngineerTimer before they start a new one, so at most one timer ticks at a time.
     */
    private var engineerTimer: CountDownTimer? = null
    /**
     * Whole seconds left on the countdown. It is set when the countdown starts, updated on each
     * tick and nulled in onFinish. openEngineerModeDialog only opens while this is non-null.
     */
    private var engineerSecondsLeft: Long? = null
    /**
     * Assigned in observeLifecycle and registered on the activity's lifecycle, not the fragment's.
     * It is removed on ON_STOP and again in onDestroyView.
     */
    lateinit var lifecycleObserver: LifecycleObserver
    /**
     * Stays null until requestFirmwareFetch succeeds. updateFirmwareButton reads it to decide
     * whether to show the button. openFirmwareUpdate takes its version text from it, or an empty
     * string while it is null.
     */
    private var firmwareInfo: FirmwareInfo? = null
    /**
     * Source of the panel settings stream that observePanelSettings subscribes to.
     */
    private val devicesNotifier = DevicesNotifier
    /**
     * Holds every network request and the settings subscription. Clearing it cancels work in
     * flight, so results that arrive later never reach the views.
     */
    private val disposables = CompositeDisposable()
    /**
     * Empty until updateFirmwareButton shows the button for newer firmware. onFirmwareClick passes
     * the value held at click time to the update dialog.
     */
    private var ftpUrl = ""

    private fun updateCheckedStateDummy() {
    }

    /**
     * Sets composable content wrapped in AppTheme from the current settings. It runs again on
     * every refresh through setSimInfo, so the view is rebuilt with the latest cached values.
     */
    private fun setSimExtendedInfo() {
        binding.cvSimExtendedInfo.setContent {
            AppTheme {
                SimCardsExtendedInfoView(getPanelSettings())
            }
        }
    }

    /**
     * Called only when the firmware response arrives. Example: a versionText of "2.4" gives the
     * text "(<button title> 2.4)". The button stays visible only while the firmware is newer, the
     * panel is online and it reports normal power.
     */
    private fun updateFirmwareButton() {
        val updateFirmwareButton = binding.btnEditPanelUpdateFirmware
        // Returning early keeps the disabled "awaiting" state that updateFirmwareButtonState set
        // while the panel is being updated.
        if (isBeingUpdatedBlocked()) return
        if (isFirmwareNewer(firmwareInfo) && PanelInfo.isOnline(getPanelSettings()) && getPanelSettings().isNormalPower) {
            updateFirmwareButton.visibility = View.VISIBLE
            val title = getString(R.string.feature_panel_firmware_button)
            updateFirmwareButton.text = "($title ${firmwareInfo?.versionText})"
            ftpUrl = firmwareInfo?.ftpUrl ?: ""
        } else {
            updateFirmwareButton.visibility = View.GONE
        }
    }

    /**
     * Watches the host activity's lifecycle. When the activity stops, this screen is popped off
     * the back stack, so it does not survive the app going to the background.
     */
    private fun observeLifecycle() {
        lifecycleObserver = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                // Removing the observer first means later lifecycle events cannot pop the back
                // stack a second time.
                activity?.lifecycle?.removeObserver(lifecycleObserver)
                closeScreen()
            }
        }
        activity?.lifecycle?.addObserver(lifecycleObserver)
    }

    private fun closeScreen() {
        popFragmentBackStack()
    }

    /**
     * Reads the account session, not the panel settings. A missing session or a null trackType
     * shows the same "no" text as DISABLED.
     */
    private fun updateTrackSimValue() {
        val getData = getAccountPanelData()

        val type = when (getData?.trackType) {
            TrackSimType.TRACK -> R.string.feature_arm_confirmation_state_yes
            TrackSimType.DISABLED -> R.string.feature_arm_confirmation_state_no
            null -> R.string.feature_arm_confirmation_state_no
        }

        binding.fieldViewEditTrackSim.setValueText(type)
    }

    companion object {
        val regionFields = setOf("regionId", "regionName", "regionType", "regionChildIds")
            .joinToString(",")
        /**
         * The fields requested for the firmware record in requestFirmwareFetch.
         */
        val firmwareFields = arrayOf("id", "type", "version_code", "version_text", "ftp_url")
    }

    /**
     * Falls back to a new default PanelSettings when nothing is cached, so callers never deal with
     * null. Each call reads the cache again, so values may change between two calls.
     */
    private fun getPanelSettings(): PanelSettings = PanelSettingsCache.getCurrent() ?: PanelSettings()

    /**
     * First step of the firmware lookup. It asks for the id of the latest STABLE firmware, sending
     * the panel's versionCode (-1 when unknown) and type (0 when unknown). Any error, including
     * the 20-second timeout, is ignored, so the button keeps its previous state.
     */
    private fun requestFirmwareInfo() {
        val firmware = FirmwareEnum.STABLE
        val obs =
            ApiClients.createFileApi()
                .getLastFirmwareId(
                    getPanelSettings().versionCode ?: -1, firmware,
                    getPanelSettings().type ?: 0
                )
                .subscribeOn(Schedulers.io())
                .timeout(20, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())

        // An empty body or a null result stops the chain here. A non-null id goes on to
        // requestFirmwareFetch.
        disposables.add(obs.subscribeBy(onError = {}, onSuccess = {
            it.body()?.result?.let { requestFirmwareFetch(it) }
        }))
    }

    /**
     * Returns false when there is no firmware record or the panel's versionCode is unknown.
     * Example: a server versionCode of 120 against a panel value of 118 gives true, and equal
     * codes give false.
     */
    private fun isFirmwareNewer(info: FirmwareInfo?): Boolean {
        val firmwareInfo = info ?: return false
        if (getPanelSettings().versionCode == null) return false
        return (firmwareInfo.versionCode > getPanelSettings().versionCode!!)

    }

    /**
     * An offline panel never counts as being updated, even if its cached isBeingUpdated flag is
     * set.
     */
    private fun isBeingUpdatedBlocked() =
        PanelInfo.isOnline(getPanelSettings()) && getPanelSettings().isBeingUpdated

    /**
     * Starts a new firmware request chain on every refresh. If the panel is being updated, the
     * button is disabled and shown with the awaiting text. Otherwise it is only re-enabled, and
     * its visibility is decided later by updateFirmwareButton when the response arrives.
     */
    private fun updateFirmwareButtonState() {
        val btn = binding.btnEditPanelUpdateFirmware
        requestFirmwareInfo()
        if (isBeingUpdatedBlocked()) {
            btn.isEnabled = false
            btn.setText(R.string.feature_panel_firmware_await_comment)
            btn.visibility = View.VISIBLE
        } else {
            btn.isEnabled = true
        }
    }

    /**
     * Only the exact values 10, 30, 60 and 180 have their own labels. A null timeout (treated as
     * 0) and any other number, for example 45, show the disabled label.
     */
    private fun updateAlarmAutoCancelValue() {
        val seconds = getPanelSettings().alarmAutoCancelTimeout
            ?: 0

        val textId = when (seconds) {
            10 -> R.string.feature_auto_cancel_alarm_state_10_sec
            30 -> R.string.feature_auto_cancel_alarm_state_30_sec
            60 -> R.string.feature_auto_cancel_alarm_state_1_min
            180 -> R.string.feature_auto_cancel_alarm_state_3_min
            0 -> R.string.feature_auto_cancel_alarm_state_disabled
            else -> R.string.feature_auto_cancel_alarm_state_disabled
        }

        binding.fieldViewEditAutoCancelTimeout.setValueText(textId)
    }

    /**
     * Describes whichever SIM is the main card. A null context, when the fragment is detached,
     * clears the text.
     */
    private fun updateSimTypeText() {
        val context = context
        val typeText =
            if (context == null)
                null
            else if (getPanelSettings().isSim1MainCard)
                getPanelSettings().getSim1TypeText(context)
            else
                getPanelSettings().getSim2TypeText(context)

        binding.tvSimType.text = typeText
    }

    /**
     * A tamperDisabled value equal to TamperState.Enabled.value selects the "no" string. Any other
     * value, including null, selects "yes".
     */
    private fun updateTamperValue() {
        val isEnabled = getPanelSettings().tamperDisabled == TamperState.Enabled.value
        val resId = if (isEnabled) R.string.feature_arm_confirmation_state_no else R.string.feature_arm_confirmation_state_yes
        binding.fieldViewEditTrackTamper.setValueText(resId)
    }

    /**
     * Opening goes through DeviceStateGuard.guardFragmentArmedAndOnline, which decides whether the
     * dialog opens. The same pattern is used for most settings clicks.
     */
    private fun onAlarmAutoCancelClick(view: View) {
        DeviceStateGuard.guardFragmentArmedAndOnline(this, ::openAlarmAutoCancel)
    }

    private fun onTamperClick(view: View) {
        DeviceStateGuard.guardFragmentArmedAndOnline(this, ::openTrackTamper)
    }

    /**
     * Reads the stored session on every call and returns null when there is none. requireContext
     * throws if the fragment is not attached.
     */
    private fun getAccountPanelData() =
        AccountPanelStorage.getSession(requireContext())?.accountPanelData

    /**
     * When the tamper value is null the image is left as it was. Otherwise the value is converted
     * to Int and combined with the panel status.
     */
    private fun updateTamperIcon(g: AlarmLevel) {
        getPanelSettings().tamper?.let {
            binding.ivPanelTamper.setImageResource(
                StatusImagesMapper.tamperIcon(
                    it.toInt(),
                    g
                )
            )
        }
    }

    /**
     * The icon is built from capacity, battery state and the panel status, and any of these may be
     * null.
     */
    private fun updateBatteryIcon() {
        val g = DeviceStatusEvaluator.panelStatus(getPanelSettings())
        val drawable = StatusImagesMapper.batteryStatusIcon(
            requireContext(),
            getPanelSettings().batteryCapacity,
            getPanelSettings().batteryState,
            g
        )
        binding.ivPanelBattery.setImageDrawable(drawable)
    }

    /**
     * A null traffic value shows as the formatted size of 0 bytes.
     */
    private fun updateTrafficText() {
        val traffic = getPanelSettings().traffic ?: 0L
        val text = DeviceStatusEvaluator.formatByteSize(requireContext(), traffic)
        binding.tvTraffic.text = "${getString(R.string.feature_traffic)}: $text"
    }

    private fun bindTamperClick() {
        binding.fieldViewEditTrackTamper.setOnClickListener(::onTamperClick)

    }
    /**
     * Null and any value other than the No or Yes enum values fall back to No.
     */
    private fun updateRadioJamValue() {
        val feature = getPanelSettings().radioJamDetectionDisabled

        val type = when (feature) {
            DisableTrackJamDetectionState.No.value -> DisableTrackJamDetectionState.No
            DisableTrackJamDetectionState.Yes.value -> DisableTrackJamDetectionState.Yes
            else -> DisableTrackJamDetectionState.No
        }
        binding.fieldViewEditRadioJamDetection.setValueText(type.description)
    }

    private fun bindIndicationClick() {
        binding.fieldViewEditPanelIndication.setOnClickListener(::onIndicationClick)
    }

    private fun bindAutoUpdateClick() {
        binding.fieldViewEditPanelAutoUpdate.setOnClickListener(::onAutoUpdateClick)
    }

    private fun bindApnClick() {
        binding.fieldViewEditPanelNetwork.setOnClickListener(::onApnClick)
    }

    /**
     * A missing communication block gives 0 for both the level and the active state.
     */
    private fun updateWifiLevelValue() {
        val wifiLevelValue =
            getPanelSettings().communication?.wifiLevel ?: 0

        val activeState =
            getPanelSettings().communication?.wifi ?: 0

        binding.tvWifiSymbol.text =
            StatusImagesMapper.wifiLabel(requireContext(), wifiLevelValue, activeState)
    }

    /**
     * A null time zone hides the field. Otherwise the field shows the zone name followed by
     * formatGmtOffset of that name.
     */
    private fun updateTimeZone() {
        binding.fieldViewEditTimeZone.run {
            val timeZoneName = getPanelSettings().timeZoneName
            if (timeZoneName == null) {
                visibility = View.GONE
            } else {
                setValueText("$timeZoneName ${formatGmtOffset(timeZoneName)}")
            }
        }
    }

    private fun bindWifiClick() {
        binding.fieldViewEditPanelWifi.setOnClickListener {
            DeviceStateGuard.guardFragmentArmedAndOnline(this@EditPanelFragment, ::openWifiSettings)
        }
    }

    /**
     * PanelSettingsCache.getCurrent() must be non-null here, because the status is computed from
     * the raw cache. The icon is always set, and the numeric level text is shown only when
     * hasWirelessSignal accepts the level and state.
     */
    private fun updateWifiIcon() {
        val deviceStatus = PanelSettingsCache.getCurrent()!!
        val g = DeviceStatusEvaluator.panelStatus(deviceStatus)
        binding.apply {
            ivPanelWifi.visibility = View.VISIBLE
            tvEditPanelWifi.visibility = View.VISIBLE
            if (StatusImagesMapper.hasWirelessSignal(getPanelSettings().communication?.wifiLevel, getPanelSettings().wifiState)) {
                val wifiLevel = getPanelSettings().communication
                    ?.wifiLevel
                    ?.toString()
                    .orEmpty()

                tvEditPanelWifi.text = wifiLevel
                tvEditPanelWifi.visibility = View.VISIBLE
            } else {
                tvEditPanelWifi.visibility = View.GONE
            }
            ivPanelWifi.setImageResource(
                StatusImagesMapper.connectionIcon(
                    getPanelSettings().communication?.wifiLevel,
                    getPanelSettings().wifiState,
                    g
                )
            )
        }
    }

    private fun bindAirRaidClick() {
        binding.fieldViewEditAirRaidAlarm.setOnClickListener(::onAirRaidClick)
    }


    /**
     * Requires the host to be an AppCompatActivity. The title falls back to the "no name" string
     * when the name is null or blank. This also fills the auto-update field from the session.
     */
    private fun setupToolbar() {
        val baseActivity = activity as AppCompatActivity
        baseActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as? AppCompatActivity)?.supportActionBar?.title =
            getPanelSettings().name.takeUnless { it.isNullOrBlank() }
                ?: getString(R.string.feature_device_name_none)
        setHasOptionsMenu(false)
        updateAutoUpdateValue()
    }

    /**
     * When the session has no autoUpdateEnabled value, for example because there is no session,
     * the field shows an empty string.
     */
    private fun updateAutoUpdateValue() {
        val resId = when (getAccountPanelData()?.autoUpdateEnabled) {
            true -> R.string.feature_panel_firmware_auto_update_auto
            false -> R.string.feature_panel_firmware_auto_update_manually
            null -> null
        }

        val text = resId?.let { getString(it) } ?: ""
        binding.fieldViewEditPanelAutoUpdate.setValueText(text)
    }

    /**
     * Full redraw from the current cache, called on view creation and on every settings emission.
     * The panel status is computed once for the power and tamper icons. updateFirmwareButtonState
     * also starts a new network request each time.
     */
    private fun refreshPanelViews() {
        val g =
            DeviceStatusEvaluator.panelStatus(getPanelSettings())

        setSimInfo()
        updateTypeIcon()
        getPanelSettings().power?.let {
            binding.ivPanelPower.setImageResource(
                StatusImagesMapper.powerIconRes(
                    it.toInt(),
                    g
                )
            )
        }
        updateTamperIcon(g)
        updateBatteryIcon()
        updateSerialText()
        updateTrafficText()
        updateSignalIcons()
        updateNameField()
        updateFirmwareVersion()
        updateActivityVisibility()
        updateAccountPanelVisibility()
        updateFirmwareButtonState()
        // Nothing changes when capacity is null. When the battery state is an empty flag the
        // percent text is cleared, otherwise a capacity of 87 shows through all_value_percent with
        // 87.
        getPanelSettings().batteryCapacity?.let {
            binding.tvEditPanelBattery.text =
                if (DeviceStatusEvaluator.isEmptyFlag(getPanelSettings().batteryState))
                    "" else getString(
                    R.string.all_value_percent,
                    it.toInt()
                )
        }

        // Uses the raw cache value, which may be null, rather than the getPanelSettings() default.
        val panel = PanelSettingsCache.getCurrent()
        binding.tvEditPanelAccount.text =
            DeviceStateGuard.getAccountText(panel, requireContext())

        updateIndicationValue()

        updateAlarmAutoCancelValue()

        updateNetworkFields()

        updateSimSection()

        updateTrackSimValue()

        updateTamperValue()

        updateRadioJamValue()

        updateWifiLevelValue()

        updateAirRaidValue()

        updateTimeZone()

        updateCountryValue()

        updatePinCodeField()
    }

    /**
     * A null length hides the field. A value of 4 shows the 4-digit label, and any other value,
     * for example 6 or 5, shows the 6-digit label.
     */
    private fun updatePinCodeField() {
        binding.apply {
            val pinCodeLength = getPanelSettings().userPinCodeLength
            if (pinCodeLength == null) {
                fieldViewEditPinCodeLength.visibility = View.GONE
            } else {
                fieldViewEditPinCodeLength.visibility = View.VISIBLE
                fieldViewEditPinCodeLength.setValueText(
                    if (pinCodeLength == 4)
                        R.string.feature_change_keypad_code_length_4_digits else R.string.feature_change_keypad_code_length_6_digits
                )
            }
        }
    }

    /**
     * Each connection type is shown only if the panel supports it. Otherwise its field is hidden.
     */
    private fun updateNetworkFields() {
        if (getPanelSettings().isEthernetSupported) {
            updateDhcpValue()
        } else {
            binding.fieldViewEditPanelDhcp.visibility = View.GONE
        }

        if (getPanelSettings().isWiFiSupported) {
            updateWifiNameValue()
        } else {
            binding.fieldViewEditPanelWifi.visibility = View.GONE
        }
    }

    /**
     * A null or blank network name greys the value and shows the disabled text. A real name is
     * highlighted and shown as it is.
     */
    private fun updateWifiNameValue() {
        binding.fieldViewEditPanelWifi.visibility = View.VISIBLE
        val wifiName = getPanelSettings().communication?.wifiName

        val text = if (wifiName.isNullOrBlank()) {
            binding.fieldViewEditPanelWifi.setValueColor(R.color.greyDevice)
            getString(R.string.feature_auto_cancel_alarm_state_disabled)
        } else {
            binding.fieldViewEditPanelWifi.highlightValue()
            getPanelSettings().communication?.wifiName
        }

        binding.fieldViewEditPanelWifi.setValueText(text)
    }

    /**
     * clear() drops the running requests but leaves the container usable for a later restart.
     * onDestroyView calls clear() as well, so the container stays usable when the view is recreated.
     */
    override fun onStop() {
        // Cancels the countdown before the subscriptions are cleared, so no tick touches the
        // binding while the fragment is stopped.
        resetEngineerTimer()
        disposables.clear()
        super.onStop()
    }

    /**
     * Second step of the firmware lookup. It fetches the firmware record for the id and stores it
     * in firmwareInfo before updateFirmwareButton reads it. Errors and timeouts are ignored.
     */
    private fun requestFirmwareFetch(firmwareId: Int) {
        val obs =
            ApiClients.createFileApi().getFirmware(
                firmwareId,
                firmwareFields
            )
                .subscribeOn(Schedulers.io())
                .timeout(20, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
        disposables.add(obs.subscribeBy(
            onError = {},
            onSuccess = {
                it.body()?.result?.let { version ->
                    firmwareInfo = version
                    updateFirmwareButton()
                }
            }
        ))
    }

    private fun resetEngineerTimer() {
        engineerTimer?.cancel()
        engineerTimer = null
    }

    /**
     * Uses the same fallback to No as updateRadioJamValue, so the dialog starts from the value the
     * field shows.
     */
    private fun openRadioJamDetection() {
        val tamperState = DisableTrackJamDetectionState.values()
            .find { it.value == getPanelSettings().radioJamDetectionDisabled }
            ?: DisableTrackJamDetectionState.No
        val dialog = EditRadioJamDetectionDialogFragment.newInstance(tamperState)
        showDialog(dialog)
    }

    /**
     * Receives true only when the panel is offline. Then it shows the current time minus the
     * seconds passed, for example 90 seconds before 12:00:00 is shown as 11:58. When online, which
     * only happens in the tamper case, it shows the title_event_1137 string.
     */
    private fun updateLastActivity(isLastActivityVisible: Boolean) {
        binding.tvPanelInformationHint.text = if (isLastActivityVisible) {
            val secondsAgo = getPanelSettings().lastActivitySecondsPassed ?: 0
            val millis = secondsAgo * 1000
            val dateFormat: DateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
            val outDatetime = dateFormat.format(Date(Calendar.getInstance().timeInMillis - millis))
            "${getString(R.string.base_last_activity)}: $outDatetime"
        } else {
            getString(R.string.title_event_1137)
        }
    }

    private fun hasTamperRisk(): Boolean {
        return DeviceStatusEvaluator.isAlarmFlag(getPanelSettings().tamper)
    }

    /**
     * Shows the divider and time text and starts a one-second tick. onFinish hides both and clears
     * the stored seconds. Calling with 0 finishes almost at once, so the views disappear again.
     */
    private fun runEngineerCountdown(seconds: Long) {
        binding.dividerPanelInformation.visibility = View.VISIBLE
        binding.tvEngineeringModeTime.visibility = View.VISIBLE
        engineerSecondsLeft = seconds
        val millis = TimeUnit.SECONDS.toMillis(seconds)

        engineerTimer = object : CountDownTimer(millis, 1000) {

            override fun onFinish() {
                binding.dividerPanelInformation.visibility = View.GONE
                binding.tvEngineeringModeTime.visibility = View.GONE
                engineerSecondsLeft = null
                resetEngineerTimer()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division rounds down. For example, 124999 ms left gives 124 seconds,
                // shown as "02:04".
                val leftSec = millisUntilFinished / 1000

                engineerSecondsLeft = leftSec
                binding.tvEngineeringModeTime.text = "${getString(R.string.feature_engineer_mode_seconds_left)} ${formatElapsedTime2(leftSec)}"
            }
        }.start()
    }

    /**
     * DateUtils.formatElapsedTime gives MM:SS, or H:MM:SS once an hour or more is left.
     */
    private fun formatElapsedTime2(seconds: Long): String =
        DateUtils.formatElapsedTime(seconds)

    /**
     * A missing serial is formatted as 0.
     */
    private fun updateSerialText() {
        binding.tvPanelSerial.text = DeviceStatusEvaluator.formatSerial(getPanelSettings().serial ?: 0L)
    }

    /**
     * Image, signal text, type text and extended info are all refreshed together, so they describe
     * the same main SIM.
     */
    private fun setSimInfo() {
        updateSimImage()
        updateSimSignal()
        updateSimTypeText()
        setSimExtendedInfo()
    }

    private fun updateSimImage() {
        binding.ivSimSignal.setImageResource(
            if (getPanelSettings().isSim1MainCard) {
                getPanelSettings().sim1LevelImageRes
            }
            else {
                getPanelSettings().sim2LevelImageRes
            }
        )
    }

    /**
     * The hint and divider are shown when the panel is offline or its tamper flag reads as an
     * alarm. The offline state then chooses which text updateLastActivity writes.
     */
    private fun updateActivityVisibility() {
        val disabled = !PanelInfo.isOnline(getPanelSettings())
        val tamper = hasTamperRisk()
        val b = binding
        if (tamper || disabled) {
            b.tvPanelInformationHint.visibility = View.VISIBLE
            b.dividerPanelInformation.visibility = View.VISIBLE
            updateLastActivity(disabled)
        } else {
            b.tvPanelInformationHint.visibility = View.GONE
            b.dividerPanelInformation.visibility = View.GONE
        }
    }

    /**
     * With two SIMs supported the text names the main card, for example "SIM2(3)". Otherwise it
     * shows just "3". A null level hides the view.
     */
    private fun updateSimSignal() {
        val sim1isNow = getPanelSettings().isSim1MainCard

        val simLevel =
            if (sim1isNow) {
                getPanelSettings().sim1LevelValue
            } else {
                getPanelSettings().sim2LevelValue
            }

        val text =
            if (getPanelSettings().are2SimsSupported)
                "${if (sim1isNow) "SIM1" else "SIM2"}($simLevel)"
            else
                "$simLevel"

        binding.tvSimSignal.text = text
        binding.tvSimSignal.visibility =
            if (simLevel != null)
                View.VISIBLE
            else
                View.GONE
    }

    /**
     * A SIM with a dynamic APN shows the auto label, and any other SIM shows its APN name. Panels
     * with two SIMs get two lines, for example "SIM1: <auto>" and "SIM2: internet".
     */
    private fun updateSimSection() {
        if (getPanelSettings().are2SimsSupported) {
            val sim1Title = if (getPanelSettings().isDynamicApnSim1) {
                getString(R.string.feature_apn_auto)
            } else {
                getPanelSettings().communication?.gsmApnName
            }

            val sim2Title = if (getPanelSettings().isDynamicApnSim2) {
                getString(R.string.feature_apn_auto)
            } else {
                getPanelSettings().communication?.gsm2ApnName
            }

            binding.fieldViewEditPanelNetwork.setValueText("SIM1: $sim1Title\nSIM2: $sim2Title")
        } else {
            val simText = if (getPanelSettings().isDynamicApnSim1) {
                getString(R.string.feature_apn_auto)
            } else {
                getPanelSettings().communication?.gsmApnName
            }
            binding.fieldViewEditPanelNetwork.setValueText(simText)
        }
    }

    /**
     * A null version leaves only the label followed by a space.
     */
    private fun updateFirmwareVersion() {
        binding.tvFirmwareVersion.text =
            getString(R.string.feature_device_version_firmware) + " ${getPanelSettings().version ?: ""}"
    }

    /**
     * Besides binding clicks, this starts observePanelSettings, so live updates begin only after
     * the first refresh in onViewCreated. The root view's own click listener is removed first.
     */
    private fun setupClickListeners() {
        clearContainerClick()
        observePanelSettings()
        updateCheckedStateDummy()
        bindNameClick()
        bindFirmwareClick()
        binding.apply {
            fieldViewEditPanelGroups.setOnClickListener(::onSessionClick)

            clBattery.setOnClickListener(::onBatteryChartClick)
        }
        bindRebootClick()
        bindIndicationClick()
        bindAlarmAutoCancelClick()
        bindAutoUpdateClick()
        bindWifiClick()
        bindDhcpClick()
        bindHelpClick()
        bindApnClick()
        bindTrackSimClick()
        bindRadioJamClick()
        bindTamperClick()
        bindAirRaidClick()
        bindTimeZoneClick()
        binding.tvEngineeringModeTime.setOnClickListener(::onEngineerTimeClick)
        bindCountryClick()
        bindPinCodeClick()
    }

    private fun bindNameClick() {
        binding.fieldViewEditPanelName.setOnClickListener(::onNameClick)
    }

    private fun bindTrackSimClick() {
        binding.fieldViewEditTrackSim.setOnClickListener(::onTrackSimClick)
    }

    private fun bindRadioJamClick() {
        binding.fieldViewEditRadioJamDetection.setOnClickListener(::onRadioJamClick)
    }

    private fun bindHelpClick() {
        binding.ivManual.setOnClickListener(::onHelpClick)
    }

    private fun bindAlarmAutoCancelClick() {
        binding.fieldViewEditAutoCancelTimeout.setOnClickListener(::onAlarmAutoCancelClick)
    }

    private fun bindFirmwareClick() {
        binding.btnEditPanelUpdateFirmware.setOnClickListener(::onFirmwareClick)
    }

    private fun bindRebootClick() {
        binding.btnRestartPanel.setOnClickListener(::onRebootClick)
    }

    private fun bindTimeZoneClick() {
        binding.fieldViewEditTimeZone.setOnClickListener(::onTimeZoneClick)
    }

    private fun onIndicationClick(view: View) {

        DeviceStateGuard.guardFragmentArmedAndOnline(this, ::openIndicationSettings)
    }

    private fun onApnClick(view: View) {
        DeviceStateGuard.guardFragmentArmedAndOnline(this, ::openApnSettings)
    }

    private fun onDhcpClick(view: View) {
        DeviceStateGuard.guardFragmentArmedAndOnline(this, ::openDhcpSettings)
    }

    private fun onNameClick(view: View) {
        DeviceStateGuard.guardFragmentArmedAndOnline(this, ::openNameEdit)
    }

    private fun onRebootClick(view: View) {
        DeviceStateGuard.guardFragmentArmedAndOnline(this, ::openReboot)
    }

    private fun onTimeZoneClick(view: View) {
        DeviceStateGuard.guardFragmentArmedAndOnline(this, ::openTimezoneSettings)
    }

    /**
     * Not guarded. The groups screen replaces whatever is in the activity's flSession container.
     */
    private fun onSessionClick(view: View) {
        val fragment = SessionsFragment()
        FragmentNavigator.replaceFragment(
            fragment,
            requireActivity().supportFragmentManager,
            R.id.flSession
        )
    }

    /**
     * Not guarded. An unknown serial is passed to the chart as -1.
     */
    private fun onBatteryChartClick(view: View) {
        val fragment = BatteryChartDialog.newInstance(getPanelSettings().serial ?: -1L)
        showDialog(fragment)
    }

    /**
     * Passes the ftpUrl held when the button is clicked, which is empty if no newer firmware has
     * been found.
     */
    private fun onFirmwareClick(view: View) {
        DeviceStateGuard.guardFragmentArmedAndOnline(this) { openFirmwareUpdate(ftpUrl) }
    }

    private fun onHelpClick(view: View) {
        val settings = getPanelSettings()
        HelpLinks.openPanelDoc(activity, settings)
    }

    private fun onEngineerTimeClick(view: View) {
        openEngineerModeDialog()
    }

    /**
     * Does nothing unless a countdown is running. Otherwise it hands the dialog the seconds left
     * at the latest tick.
     */
    private fun openEngineerModeDialog() {
        engineerSecondsLeft?.let {
            showDialog(EngineerModeDialogFragment.newInstance(it))
        }
    }

    private fun openDhcpSettings() {
        val dialog = EthernetDhcpDialog.create(getPanelSettings())
        showDialog(dialog)
    }

    /**
     * This and openNameEdit show their dialogs through DialogNavigator with the activity's
     * fragment manager instead of showDialog.
     */
    private fun openWifiSettings() {
        val dialog = EditPanelWifiDialog.newInstance(getPanelSettings())
        DialogNavigator.showDialogFragment(dialog, getActivityFragmentManager())
    }

    private fun openNameEdit() {
        val dialog = DeviceTextDialog.newPanelSettingsDialog(requireContext(), getPanelSettings())
        DialogNavigator.showDialogFragment(dialog, activity?.supportFragmentManager)
    }

    private fun openAlarmAutoCancel() {
        showDialog(AlarmAutoCancelDialog.newInstance(getPanelSettings()))
    }

    /**
     * Hands the dialog a data-class copy of the settings, so replacing fields on it does not
     * replace the cached instance.
     */
    private fun openApnSettings() {
        showDialog(EditPanelApnDialogFragment.newInstance(getPanelSettings().copy()))
    }

    private fun openIndicationSettings() {
        showDialog(IndicationDialog.newInstance(getPanelSettings().copy()))
    }

    private fun openTimezoneSettings() {
        showDialog(EditTimezoneDialogFragment())
    }

    private fun openReboot() {
        showDialog(RebootPanelDialogFragment.create())
    }

    /**
     * The dialog starts from the session's current choice, which may be null. Its callback stores
     * the new choice and refreshes the label.
     */
    private fun openAutoUpdate() {
        val autoUpdateEnabled = getAccountPanelData()?.autoUpdateEnabled
        val serial = getPanelSettings().serial ?: 0L
        showDialog(
            AutoUpdateFirmwareDialogFragment.create(autoUpdateEnabled, serial) { enabled ->
                saveAutoUpdateEnabled(enabled)
            }
        )
    }

    /**
     * Confirming the update also switches auto-update on in the stored session.
     */
    private fun openFirmwareUpdate(ftpLink: String) {
        val settings = getPanelSettings()
        val versionText = firmwareInfo?.versionText ?: ""
        showDialog(
            UpdateFirmwareDialog.create(settings, ftpLink, versionText, getAccountPanelData()) {
                saveAutoUpdateEnabled(true)
            }
        )
    }

    /**
     * Does nothing when the fragment is detached or no session is stored. Otherwise it saves a
     * copy of the session with the new flag and redraws the auto-update field.
     */
    private fun saveAutoUpdateEnabled(enabled: Boolean) {
        val context = context ?: return
        val stored = AccountPanelStorage.getSession(context) ?: return
        val data = stored.accountPanelData
        val updated = data.copy(autoUpdateEnabled = enabled)
        AccountPanelStorage.saveSession(context, stored.withData(updated))
        updateAutoUpdateValue()
    }

    private fun onAirRaidClick(view: View) {
        DeviceStateGuard.guardFragmentArmedAndOnline(this, ::openAirRaidAlarmRegion)
    }

    private fun onAutoUpdateClick(view: View) {
        DeviceStateGuard.guardFragmentArmedAndOnline(this, ::openAutoUpdate)
    }

    /**
     * A null region hides the field. -2 shows the test-region title, and -1 or 0 show the disabled
     * label. Any other id first shows the enabled label and starts a request whose region name
     * replaces it when it arrives.
     */
    private fun updateAirRaidValue() {
        val regionId = getPanelSettings().airRaidAlarmRegionId
        if (regionId == null) {
            binding.fieldViewEditAirRaidAlarm.visibility = View.GONE
        } else {
            binding.fieldViewEditAirRaidAlarm.visibility = View.VISIBLE
            binding.fieldViewEditAirRaidAlarm.setValueText(
                when {
                    regionId == -2 -> {
                        R.string.feature_air_raid_alarms_test_region_title
                    }

                    regionId == -1 || regionId == 0 -> {
                        R.string.feature_violation_strategy_state_disabled
                    }

                    else -> {
                        requestAirRaidRegionName()
                        R.string.feature_violation_strategy_state_enabled
                    }
                }
            )
        }
    }

    /**
     * Repeats the -1, 0 and null checks so it cannot request a region that updateAirRaidValue
     * would not look up. Only the regionName field is requested, using the token from
     * AuthorizedUser.requireToken.
     */
    private fun requestAirRaidRegionName() {
        val airRaidRegion = getPanelSettings().airRaidAlarmRegionId
        if (airRaidRegion == null || airRaidRegion == -1 || airRaidRegion == 0) {
            return
        } else {
            AuthorizedUser.requireToken { token ->
                val obsName = ApiClients.createPanelNodeApi().getRegion(token, airRaidRegion, "regionName")
                    .subscribeOn(Schedulers.io())
                    .timeout(20, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                disposables.add(obsName.subscribeBy(
                    onError = {},
                    onSuccess = { response ->
                        setRegionNameIntoField(response)
                    }
                ))
            }
        }
    }

    /**
     * A missing body, result or name keeps the enabled label already shown.
     */
    private fun setRegionNameIntoField(response: Response<RestResponse<RegionViewModel>>) {
        val result = response.body()?.result?.regionName ?: return
        binding.fieldViewEditAirRaidAlarm.setValueText(result)
    }

    /**
     * A missing region id is passed to the dialog as -1.
     */
    private fun openAirRaidAlarmRegion() {
        EditAirRaidAlarmRegionDialogFragment.newInstance(
            getPanelSettings().airRaidAlarmRegionId ?: -1
        ).also {
            showDialog(it)
        }
    }

    private fun onRadioJamClick(view: View) {
        DeviceStateGuard.guardFragmentArmedAndOnline(this, ::openRadioJamDetection)
    }

    private fun onPinCodeClick(view: View) {
        DeviceStateGuard.guardFragmentArmedAndOnline(this, ::openPinCodeScreen)
    }

    private fun bindPinCodeClick() {
        binding.fieldViewEditPinCodeLength.setOnClickListener(::onPinCodeClick)
    }

    private fun openPinCodeScreen() {
        val pinCodeLength = getPanelSettings().userPinCodeLength
        val dialog = EditPinCodeLengthDialogFragment.newInstance(pinCodeLength)
        showDialog(dialog)
    }

    private fun hasPanelName(): Boolean {
        val name = getPanelSettings().name
        return !name.isNullOrBlank()
    }

    /**
     * With a name, the name is shown in white and the value is empty. Without one, the orange "no
     * name" text is shown and the value shows the feature_panel_user_pin_code_set string.
     */
    private fun updateNameField() {
        binding.apply {
            if (hasPanelName()) {
                fieldViewEditPanelName.setNameText(getPanelSettings().name ?: "")
                fieldViewEditPanelName.setNameColor(R.color.white)
                fieldViewEditPanelName.setValueText("")
            } else {
                fieldViewEditPanelName.setValueText(getString(R.string.feature_panel_user_pin_code_set))
                fieldViewEditPanelName.setNameColor(R.color.orange)
                fieldViewEditPanelName.setNameText(R.string.feature_device_name_none)
            }
        }
    }

    private fun bindCountryClick() {
        binding.fieldViewEditPanelCountry.setOnClickListener(::onCountryClick)
    }

    /**
     * Not guarded. updateCountryValue is passed as the callback so the field is redrawn after a
     * change.
     */
    private fun onCountryClick(view: View) {
        val dialog = EditPanelCountryDialogFragment.newInstance(::updateCountryValue)
        showDialog(dialog)
    }

    private fun clearContainerClick() {
        val container = requireView()
        container.setOnClickListener(null)
    }

    /**
     * Reads the country from the session. When no country is stored the field keeps its current
     * text.
     */
    private fun updateCountryValue() {
        getAccountPanelData()?.country?.let {
            val item = CountryItem(it)
            binding.fieldViewEditPanelCountry.setValueText(item.toDisplayString())
        }
    }

    private fun bindDhcpClick() {
        binding.fieldViewEditPanelDhcp.setOnClickListener(::onDhcpClick)
    }

    /**
     * Also makes the field visible, undoing the hiding done by updateNetworkFields on an earlier
     * refresh.
     */
    private fun updateDhcpValue() {
        val resId =
            if (getPanelSettings().isDynamicIpAddress)
                R.string.feature_ethernet_dhcp_dynamic
            else
                R.string.feature_ethernet_dhcp_static

        binding.fieldViewEditPanelDhcp.visibility = View.VISIBLE
        binding.fieldViewEditPanelDhcp.setValueText(resId)
    }

    private fun onTrackSimClick(view: View) {
        DeviceStateGuard.guardFragmentArmedAndOnline(this, ::openTrackSim)
    }


    /**
     * Expects a stored session to exist. The dialog's callback persists the chosen track type.
     */
    private fun openTrackSim() {
        val data = getAccountPanelData()!!
        val dialog = EditTrackSimDialogFragment.newInstance(data, createTrackSimCallback())
        showDialog(dialog)
    }

    /**
     * Copies the current account data with the new type, saves it as a new StoredAccountPanel,
     * then redraws the field.
     */
    private fun createTrackSimCallback(): (TrackSimType) -> Unit = { trackType ->
        val data = getAccountPanelData()?.copy(trackType = trackType)
        val stored = StoredAccountPanel(data!!)
        AccountPanelStorage.saveSession(requireContext(), stored)
        updateTrackSimValue()
    }

    private fun openTrackTamper() {
        showDialog(EditTrackTamperDialog.newInstance(createTrackTamperConfig()))
    }

    /**
     * Builds what the tamper dialog needs to send a change and wait for its outcome. The two
     * builders produce the new state from a copy taken now. isChanged compares against the cache
     * at call time, not against that copy.
     */
    private fun createTrackTamperConfig(): TrackTamperConfig {
        val settings = getPanelSettings().copy()
        // Failed web socket responses end the waiting for the changed settings
        val failedResponses = WebSocketClient.panelSettingsUpdates
            .timeout(20, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter { it.failed() }
        val trackTamperState = getPanelSettings().trackTamperState
        // Waits up to 20 seconds for a cached settings emission with the same serial as the sent
        // entity. The entity must be a PanelSettings, or the cast throws.
        val awaitSettings: (Entity) -> Observable<out Any> = { entity ->
            PanelSettingsCache.selectionSubject
                .subscribeOn(Schedulers.computation())
                .timeout(20, TimeUnit.SECONDS)
                .observeOn(Schedulers.computation())
                .filter { it.serial == (entity as PanelSettings).serial }
                .observeOn(AndroidSchedulers.mainThread())
        }
        val isChanged: (Int) -> Boolean = { value ->
            getPanelSettings().tamperDisabled != value
        }
        return TrackTamperConfig(
            settings,
            awaitSettings,
            failedResponses,
            { value: Int -> settings.copy(tamperDisabled = value) },
            isChanged,
            trackTamperState,
            { value: Int -> WebSocketCommandBuilder.updateEntity(settings.copy(tamperDisabled = value)) }
        )
    }

    /**
     * The no-connection view is shown exactly when the panel is offline.
     */
    private fun updateAccountPanelVisibility() {
        val shouldShow = !PanelInfo.isOnline(getPanelSettings())
        val b = binding

        if (shouldShow) {
            b.includeNoConnectionView.root.visibility = View.VISIBLE
        } else {
            b.includeNoConnectionView.root.visibility = View.GONE
        }
    }

    /**
     * The icon depends on both the panel type and its current status.
     */
    private fun updateTypeIcon() {
        binding.ivPanel.setImageDrawable(
            StatusImagesMapper.deviceIconByState(
                requireContext(),
                getPanelSettings().type,
                DeviceStatusEvaluator.panelStatus(getPanelSettings())
            )
        )
    }

    /**
     * The order matters: the toolbar and first refresh run before the clicks and the live
     * subscription, and the lifecycle observer is registered last. If engineering mode is already
     * on, the countdown restarts from the cached seconds, or from 0.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        refreshPanelViews()
        setupClickListeners()
        observeLifecycle()
        if (getPanelSettings().isEngineeringModeOn) {
            resetEngineerTimer()
            runEngineerCountdown(getPanelSettings().engineerModeSecondsLeft ?: 0)
        }
    }

    /**
     * Every emission is handled on the main thread. A countdown running in engineering mode
     * restarts from the new seconds value before the full redraw.
     */
    private fun observePanelSettings() {
        val obs = devicesNotifier.getPanelSettingsNotifier().selectionSubject.observeOn(AndroidSchedulers.mainThread())
        disposables.add(obs.subscribeBy(onNext = {
            if (it.isEngineeringModeOn) {
                resetEngineerTimer()
                runEngineerCountdown(it.engineerModeSecondsLeft ?: 0)
            }
            refreshPanelViews()
        }))
    }

    override fun onDestroyView() {
        // Removing the observer here also covers the case where the view is destroyed without an
        // activity stop.
        activity?.lifecycle?.removeObserver(lifecycleObserver)
        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(R.string.feature_panel_navigation_system)
        // clear() drops the running requests and keeps the container usable for a recreated view.
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Wi-Fi and wired-link indicators are hidden entirely when the panel does not support them.
     * Otherwise their icons reflect the current state and panel status.
     */
    private fun updateSignalIcons() {
        val g = DeviceStatusEvaluator.panelStatus(getPanelSettings())

        binding.apply {
            if (getPanelSettings().isWiFiSupported) {
                updateWifiIcon()
            } else {
                ivPanelWifi.visibility = View.GONE
                tvEditPanelWifi.visibility = View.GONE
                tvWifiSymbol.visibility = View.GONE
            }

            if (getPanelSettings().isEthernetSupported) {
                ivPanelWiredLink.visibility = View.VISIBLE
                ivPanelWiredLink.setImageResource(
                    StatusImagesMapper.ethernetIcon(
                        getPanelSettings().ethernetState,
                        g
                    )
                )
            } else {
                ivPanelWiredLink.visibility = View.GONE
            }
        }
    }

    /**
     * Off and Inner have their own labels. Any other mode, including null, shows the
     * incorrect-format error string.
     */
    private fun updateIndicationValue() {
        val resId = when (getPanelSettings().indicationMode) {
            PanelModes.SirenMode.Off -> R.string.feature_indication_state_default_off
            PanelModes.SirenMode.Inner -> R.string.feature_indication_state_default_on
            else -> R.string.base_error_incorrect_format
        }
        binding.fieldViewEditPanelIndication.setValueText(resId)
    }

}
