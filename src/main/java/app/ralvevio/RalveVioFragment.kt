/*
 * Shows one RalveVio device, found by the "index" argument, as a detail screen, and lets the user
 * edit it through dialogs hosted in the activity. onViewCreated loads the entity from the labs,
 * wires click listeners and the two recyclers, and then renders everything with refreshViews.
 * Subscriptions to the entity and group update streams reload the entity and re-render on the main
 * thread. Each edit dialog receives the current entity and an updater lambda that returns a
 * modified copy, and most edit actions pass through runChecked. An observer on the activity
 * lifecycle clears the back stack on ON_STOP, and onDestroyView disposes the subscriptions and
 * removes that observer.
 */
package app.ralvevio

import brivator.ItemSpacingDecoration
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import app.adding.AddingDeviceFragment
import app.adding.DeleteEntityDialogFragment
import app.adding.EditOperationModeDialog
import app.adding.SensorTestModeDialog
import app.auth.DeviceIcons
import app.auth.DeviceStateGuard
import app.auth.DeviceType
import app.auth.FragmentNavigator
import app.auth.clearFragmentBackStack
import app.auth.getActivityFragmentManager
import app.auth.viewBinding
import app.chart.temperature.BatteryChartDialog
import app.chart.temperature.TemperatureChartDialog
import app.events.EventTextBuilder
import app.status.AlarmLevel
import app.status.DeviceStatus
import app.status.DeviceStatusEvaluator
import app.ui2.DeviceFragment
import commondialogs.DialogHelper
import devices.dialogfragment.DeviceTextDialog
import devices.dialogfragment.EditCheckboxDialog
import devices.dialogfragment.EditNumberPickerDialogFragment
import devices.dialogfragment.IntegerSettingsDialogData
import help.HelpLinks
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.kotlin.subscribeBy
import org.dorbezo.mss.R
import app.ui.adapters.SettingsAdapter
import app.ui.adapters.ZoneAdapter as RalveVioZonesAdapter
import app.binding.SensorDetailsBinding as FragmentRalveVioBinding
import app.cache.EntityChanges as CollectionNotifier
import app.extender.EntityNotifiers as EntitiesNotifier
import app.extender.EntityLabs as Labs
import org.dorbezo.mss.model.SettingInfo
import org.dorbezo.mss.model.SettingType
import org.dorbezo.mss.model.SettingsObject
import org.dorbezo.mss.model.RalveVio
import org.dorbezo.mss.model.RalveVioSettingsProvider
import org.dorbezo.mss.setTextColorRes

/**
 * When registrationMode is true, bindRegistrationButton turns the test button into a "continue
 * registration" button and hides the delete button; otherwise the screen behaves as a plain device
 * detail view.
 */
class RalveVioFragment(private val registrationMode: Boolean = false) :
    DeviceFragment(R.layout.fragment_zone_extender) {

    private val binding by viewBinding(FragmentRalveVioBinding::bind)

    /**
     * Assigned in onViewCreated and replaced by a fresh lookup on every entity update, so handlers
     * that run later always see the latest snapshot; reading it before onViewCreated assigns it
     * throws.
     */
    lateinit var ralveVio: RalveVio

    private var entityDisposable: Disposable? = null
    private var sensorDisposable: Disposable? = null
    private var groupDisposable: Disposable? = null
    /**
     * Set only in observeLifecycle, which onViewCreated can skip by returning early, so
     * onDestroyView checks isInitialized before removing it.
     */
    lateinit var lifecycleObserver: LifecycleObserver

    /**
     * Holds the entity and group subscriptions added in onViewCreated; clear() in onDestroyView
     * disposes them and leaves the container reusable when the view is created again.
     */
    private val disposables = CompositeDisposable()

    private var labs: Labs = Labs
    private val defaultNotifier: EntitiesNotifier = EntitiesNotifier

    /**
     * These ids are resolved through the nullable view or activity on each bind, so a bind that
     * runs while no view exists does nothing instead of throwing.
     */
    @IdRes
    private val firmwareViewId = R.id.tvSensorFirmwareVersion

    @IdRes
    private val deviceImageId = R.id.ivDevice

    @IdRes
    private val batteryTextId = R.id.tvBattery

    @IdRes
    private val batteryImageId = R.id.ivBattery

    @IdRes
    private val testModeViewId = R.id.tvSensorTestMode

    @IdRes
    private val signalImageId = R.id.ivSignal

    @IdRes
    private val signalTextId = R.id.tvSignal

    @IdRes
    private val serialViewId = R.id.tvSensorSerial

    @IdRes
    private val tamperImageId: Int? = R.id.ivTamper

    @IdRes
    private val noConnectionViewId = R.id.includeNoConnectionView

    @IdRes
    private val typeViewId = R.id.tvSensorType

    @IdRes
    private val dividerViewId = R.id.dividerSensorInformation

    @IdRes
    private val informationViewId = R.id.tvInformation

    /**
     * Supplies the settings rows for rvSettings and the custom option dialogs opened by
     * showCustomItemDialog.
     */
    private val settingsProvider = RalveVioSettingsProvider()

    /**
     * Builds the number-picker data for the relay activation time: the choices, the current value,
     * and how a picked value is written back into a copy of the entity.
     */
    private fun buildRelayTimeSettings(): IntegerSettingsDialogData<RalveVio> {
        val currentName = getString(R.string.feature_relay_activation_time)
        // The range 0..120 gives 121 entries, where 0 uses the "pass" label and every other value
        // uses the seconds template.
        val maxRelayTime = 120
        val builtItems = (0..maxRelayTime).map { value ->
            if (value == 0) {
                val stringResourceId = R.string.feature_relay_output_time_state_pass
                value to SettingInfo(getString(stringResourceId))
            } else {
                // The {{VALUE}} placeholder is matched case-insensitively, so picking 45 gives the
                // seconds text with 45 in place of the placeholder.
                val name = getString(R.string.feature_time_seconds)
                    .replace("{{VALUE}}", "$value", true)
                value to SettingInfo(name)
            }
        }
        // A null relayOutput or time preselects 0, the "pass" entry.
        val initialValue = ralveVio.relayOutput?.time ?: 0
        // The updater changes time only inside an existing relayOutput and leaves a null
        // relayOutput null. The predicate matches a pair only when the index and relay time agree.
        return IntegerSettingsDialogData(
            title = currentName,
            items = builtItems,
            currentValue = initialValue,
            entity = ralveVio,
            fieldName = RalveVio::relayOutput.name,
            customUpdateOfValue = { entity: RalveVio, time: Int ->
                entity.copy(relayOutput = entity.relayOutput?.copy(time = time))
            },
            customEntityPredicateChanges = Predicate<Pair<RalveVio, RalveVio>> { (current, updated) ->
                current.index == updated.index && current.relayOutput?.time == updated.relayOutput?.time
            }
        )
    }

    /**
     * Each emission refetches the entity by its current index rather than using the emitted value,
     * then redraws the whole screen on the main thread; errors are only printed.
     */
    private fun subscribeToSensorUpdates(sensorNotifier: CollectionNotifier<Int, RalveVio>): Disposable {
        val updates = sensorNotifier.updatedItems().observeOn(AndroidSchedulers.mainThread())
        return updates.subscribeBy(
            onError = { it.printStackTrace() },
            onNext = {
                ralveVio = labs.getRalveVio(ralveVio.index)!!
                refreshViews()
            }
        )
    }

    /**
     * Group changes alter the group names shown in the LED and relay fields, so any group update
     * triggers a full redraw.
     */
    private fun subscribeToGroups(): Disposable {
        val updates = Labs.groupsLab.updatedItems().observeOn(AndroidSchedulers.mainThread())
        return updates.subscribeBy(onNext = { refreshViews() })
    }

    /**
     * Recomputes the settings rows and keeps only those whose getVisibility returns true for the
     * current entity, then pushes the current entity to both adapters.
     */
    private fun refreshSettings() {
        // The hard cast requires setupRecyclers to have installed the adapter first, which is why
        // onViewCreated calls setupRecyclers before refreshViews.
        val settingsAdapter = binding.rvSettings.adapter as SettingsAdapter<RalveVio>
        val provider = settingsProvider
        val settings: List<SettingsObject> =
            provider.getSettings(requireContext(), ralveVio)
        val visible = ArrayList<SettingsObject>()
        for (element in settings) {
            if (element.getVisibility(ralveVio)) {
                visible.add(element)
            }
        }
        // The safe cast is needed because setupRecyclers leaves rvZones without an adapter when
        // the entity has no zones.
        val zoneAdapter = binding.rvZones.adapter as? RalveVioZonesAdapter
        settingsAdapter.updateSettings(ralveVio, visible)
        zoneAdapter?.updateZones(ralveVio)
    }

    /**
     * Redraws every part of the screen from the current ralveVio and sets the action bar title,
     * falling back to the "no name" string for a null or blank name.
     */
    private fun refreshViews() {
        // The !! requires panel settings to be loaded. This status feeds the signal, tamper and
        // power binds, while the battery, temperature and icon binds compute their own.
        val status = DeviceStatusEvaluator.statusOf(ralveVio, Labs.getPanelSettings()!!)
        (activity as? AppCompatActivity)?.supportActionBar?.title =
            if (ralveVio.name.isNullOrBlank()) getString(R.string.feature_device_name_none)
            else ralveVio.name
        bindHardwareVersion()
        bindTestButton()
        bindOperationMode()
        checkTestModeDialogs()
        bindNoConnectionView()
        bindBattery()
        bindTemperature()
        bindSignal(status)
        bindFirmwareInfo()
        bindDeviceDescription()
        bindDeviceIcon()
        bindName()
        bindTamper(status)
        bindHighPowerMode()
        bindLedOutputState()
        bindRelayGroups()
        bindRelayTime()
        bindPower(status)
        // This runs after bindTestButton, so in registration mode its button text replaces the
        // "activate" text on every refresh.
        bindRegistrationButton()
        refreshSettings()
    }

    /**
     * Maps each group index to a display name, using EventTextBuilder's label for the index when
     * the group name is null or blank.
     */
    private fun buildGroupOptions(context: Context): HashMap<Int, SettingInfo> {
        val options = HashMap<Int, SettingInfo>()
        for (group in Labs.groups) {
            val name =
                if (group.name.isNullOrBlank()) EventTextBuilder.getGroupLabel(context, group.index)
                else group.name!!
            // A repeated group index overwrites the earlier entry, and the HashMap keeps no
            // particular order.
            options[group.index] = SettingInfo(name)
        }
        return options
    }

    /**
     * Passes the action together with the current entity to runDeviceAction from DeviceFragment.
     */
    private fun runChecked(action: () -> Unit) {
        runDeviceAction(action, ralveVio)
    }

    /**
     * Hides the power icon for Wireport or special WDC devices, yet still sets its image whenever
     * power is non-null; this method never makes the icon visible again.
     */
    private fun bindPower(status: AlarmLevel) {
        if (ralveVio.deviceType == DeviceType.Wireport
            || ralveVio.isSpecialWdc
        ) {
            binding.ivPower.visibility = View.GONE
        }
        ralveVio.power?.let {
            val icon = DeviceIcons.powerIconRes(it.toInt(), status)
            binding.ivPower.setImageResource(icon)
        }
    }

    /**
     * Shows the relay time in the same form the picker uses: 0 or missing shows the "pass" text,
     * and 30 shows the seconds template with 30.
     */
    private fun bindRelayTime() {
        val currentTime = ralveVio.relayOutput?.time ?: 0
        val relayText = if (currentTime == 0) getString(R.string.feature_relay_output_time_state_pass)
        else getString(R.string.feature_time_seconds)
            .replace("{{VALUE}}", "$currentTime", true)
        binding.fieldViewRelayActivationTime.setValueText(relayText)
    }

    /**
     * Summarises the relay reaction groups. A list containing -1 shows "all", a single entry shows
     * that group's name, and anything else shows "some", including an empty list or a null
     * relayOutput.
     */
    private fun bindRelayGroups() {

        // For example, [-1, 3] counts as "all", [4] shows group 4's name, and [] shows "some".
        val isAllGroupsSelected = ralveVio.relayOutput?.groupsAllowed?.contains(-1) == true
        val relayText =
            if (isAllGroupsSelected) getString(R.string.base_all_default)
            else if (ralveVio.relayOutput?.groupsAllowed?.size == 1) {
                // If the single group is not found in groupsLab, the text passed on is null.
                ralveVio.relayOutput?.groupsAllowed?.let { groups ->
                    Labs.groupsLab.get(groups[0])?.buildGroupName(requireContext())
                }
            } else getString(R.string.base_some_default)
        // Only the "all" case gets the violet colour; every other case is shown in the issue
        // yellow.
        binding.fieldViewReactionGroupsRelay.setValueText(relayText)
        binding.fieldViewReactionGroupsRelay
            .setValueColor(if (isAllGroupsSelected) R.color.violetLight else R.color.yellowIssue)
    }

    /**
     * Picks the device image from the entity type and its current alarm status.
     */
    private fun bindDeviceIcon() {
        val status = DeviceStatusEvaluator.statusOf(ralveVio, Labs.getPanelSettings()!!)
        val drawable = DeviceIcons.deviceIconByState(requireContext(), ralveVio.type, status)
        view?.findViewById<ImageView>(deviceImageId)?.setImageDrawable(drawable)
    }

    /**
     * The updater copies groupsAllowed into an existing ledOutput only; a null ledOutput stays
     * null. The checked values are read from ledOutput's groupsAllowed (empty when missing).
     */
    private fun showLedReactionSettings() {
        val title = getString(R.string.feature_reaction_groups_led)
        val info = getString(R.string.feature_info_settings_led_reaction_to_groups)
        val settingsObject = SettingsObject(
            fieldName = "ledOutput",
            title = title,
            hint = info,
            type = SettingType.CheckBoxWithMinusOne,
            valuesWithNamesDescriptions = buildGroupOptions(requireContext())
        )
        showDialogInActivity(
            EditCheckboxDialog.create(
                ralveVio,
                settingsObject,
                { entity: RalveVio, groups: List<Int> ->
                    entity.copy(ledOutput = entity.ledOutput?.copy(groupsAllowed = groups))
                },
                { entity: RalveVio -> entity.ledOutput?.groupsAllowed ?: emptyList() }
            )
        )
    }

    private fun showNameDialog() {
        showDialogInActivity(DeviceTextDialog.newRalveVioDialog(requireContext(), ralveVio))
    }

    /**
     * The !! requires the fragment to be attached to an activity, and the picker is shown without
     * adding a back stack entry.
     */
    private fun showRelayTimeDialog() {
        val dialog = EditNumberPickerDialogFragment.newInstance(buildRelayTimeSettings())
        DialogHelper.showDialogFragmentNoStack(dialog, getActivityFragmentManager()!!)
    }

    /**
     * Works like the LED reaction editor but without a hint text. A null relayOutput stays null
     * after saving, and the checked values come from relayOutput's groupsAllowed, or an empty list
     * when it is missing.
     */
    private fun showRelayReactionSettings() {
        val title = getString(R.string.feature_reaction_groups_relay)
        val settingsObject = SettingsObject(
            fieldName = "relayOutput",
            title = title,
            type = SettingType.CheckBoxWithMinusOne,
            valuesWithNamesDescriptions = buildGroupOptions(requireContext())
        )
        showDialogInActivity(
            EditCheckboxDialog.create(
                ralveVio,
                settingsObject,
                { entity: RalveVio, groups: List<Int> ->
                    entity.copy(relayOutput = entity.relayOutput?.copy(groupsAllowed = groups))
                },
                { entity: RalveVio -> entity.relayOutput?.groupsAllowed ?: emptyList() }
            )
        )
    }

    /**
     * Wires the row and button clicks. The LED, relay group and relay time rows are only clickable
     * for Multiplexer devices and are hidden for every other device type.
     */
    private fun setupClickListeners() = with(binding) {
        fieldViewRalveVioName.setOnClickListener { openExtenderDetails() }
        btnSensorDelete.setOnClickListener { runDeviceAction({ showDeleteDialog() }, ralveVio) }
        clBattery.setOnClickListener {
            // A missing serial is passed to the chart dialogs as -1.
            showDialogInActivity(BatteryChartDialog.newInstance(ralveVio.serial ?: -1L))
        }
        clTemperature.setOnClickListener {
            showDialogInActivity(TemperatureChartDialog.newInstance(ralveVio.serial ?: -1L))
        }
        // Registration mode replaces this listener later, because bindRegistrationButton runs
        // after setupClickListeners.
        btnTest.setOnClickListener { runChecked { openOperationModeEditor() } }
        if (ralveVio.deviceType == DeviceType.Multiplexer) {
            fieldViewReactionGroupsLed.setOnClickListener { runChecked { showLedReactionSettings() } }
            fieldViewReactionGroupsRelay.setOnClickListener { runChecked { showRelayReactionSettings() } }
            fieldViewRelayActivationTime.setOnClickListener { runChecked { showRelayTimeDialog() } }
        } else {
            fieldViewReactionGroupsLed.visibility = View.GONE
            fieldViewReactionGroupsRelay.visibility = View.GONE
            fieldViewRelayActivationTime.visibility = View.GONE
        }
        setupDeviceInfoClick()
    }

    private fun setupDeviceInfoClick() {
        // Opens the help documentation for this device type.
        binding.ivManual.setOnClickListener {
            HelpLinks.openDeviceDoc(activity, ralveVio.deviceType)
        }
    }

    /**
     * Opens the zone editor for the tapped zone index in the activity's flSession container.
     */
    private fun openSessionFragment(index: Int, extender: RalveVio) = replaceSessionFragment(
        ZoneFragment.newInstance(index, extender)
    )

    /**
     * The !! requires an attached activity; the new fragment replaces whatever flSession currently
     * holds.
     */
    private fun replaceSessionFragment(fr: Fragment) = FragmentNavigator.replaceFragment(
        fr, activity?.supportFragmentManager!!, R.id.flSession
    )

    private fun openOperationModeEditor() {
        showOperationModeDialog()
    }

    private fun openExtenderDetails() {
        runChecked { showNameDialog() }
    }

    /**
     * Watches the host activity rather than this fragment. On the first ON_STOP it removes itself
     * before clearing the back stack, so it cannot fire a second time.
     */
    private fun observeLifecycle() {
        lifecycleObserver = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_STOP -> {
                    activity?.lifecycle?.removeObserver(lifecycleObserver)
                    navigateBack()
                }

                else -> {}
            }
        }
        activity?.lifecycle?.addObserver(lifecycleObserver)
    }

    /**
     * Both the icon and the capacity text come from batteryCapacity; the icon also takes
     * batteryState, status and device type into account.
     */
    private fun bindBattery() {
        val batteryImage = view?.findViewById<ImageView>(batteryImageId)
        val batteryText = view?.findViewById<TextView>(batteryTextId)
        val status = DeviceStatusEvaluator.statusOf(ralveVio, Labs.getPanelSettings()!!)
        val battery = DeviceIcons.batteryIconFor(
            requireContext(),
            ralveVio.batteryState,
            ralveVio.batteryCapacity,
            status,
            ralveVio.deviceType
        )
        batteryImage?.setImageDrawable(battery)
        batteryText?.text = DeviceStatus.getBatteryCapacityText(
            requireContext(), ralveVio.batteryCapacity
        )
    }

    /**
     * A named device shows its name in white with an empty value. An unnamed one shows the "no
     * name" text in orange with the pin-code-set string as its value.
     */
    private fun bindName() = with(binding) {
        if (hasName()) {
            fieldViewRalveVioName.setNameText(ralveVio.name ?: "")
            fieldViewRalveVioName.setNameColor(R.color.white)
            fieldViewRalveVioName.setValueText("")
        } else {
            fieldViewRalveVioName.setValueText(getString(R.string.feature_panel_user_pin_code_set))
            fieldViewRalveVioName.setNameColor(R.color.orange)
            fieldViewRalveVioName.setNameText(R.string.feature_device_name_none)
        }
    }

    /**
     * The no-connection view is visible exactly when hasSignal() is true, that is, when
     * isSignalFault reports the signal value.
     */
    private fun bindNoConnectionView() {
        val noConnectionView =
            view?.findViewById<View>(noConnectionViewId)
        noConnectionView?.visibility =
            if (hasSignal()) View.VISIBLE else View.GONE
    }

    /**
     * Prefers the provider's options dialog. When there is none it falls back to the alternative
     * options fragment, and when both are null the tap does nothing.
     */
    private fun showCustomItemDialog(extender: RalveVio, settingsObject: SettingsObject) {
        val dialog = settingsProvider.provideOptionsDialog(extender, settingsObject)
        if (dialog != null) {
            runChecked { showDialogInActivity(dialog) }
        } else {
            val options = settingsProvider.provideAlternativeOptionsFragment(
                extender, settingsObject
            )
            if (options != null) {
                runChecked { showDialogInActivity(options) }
            }
        }
    }

    /**
     * Releases what onViewCreated set up and restores the system navigation title on the action
     * bar.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        entityDisposable?.dispose()
        sensorDisposable?.dispose()
        groupDisposable?.dispose()
        disposables.clear()
        if (this::lifecycleObserver.isInitialized) activity?.lifecycle?.removeObserver(lifecycleObserver)
        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(R.string.feature_panel_navigation_system)
    }

    /**
     * The hard cast throws if the host is not an AppCompatActivity; the up arrow is enabled every
     * time the fragment starts.
     */
    override fun onStart() {
        super.onStart()
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setHasOptionsMenu(false)
    }

    /**
     * Joins the formatted serial (0 when missing) with the firmware text, which is present only
     * when a version exists and shows the "awaiting" comment instead while an update runs.
     */
    private fun bindFirmwareInfo() {
        val serialText = formatSerial(ralveVio.serial ?: 0L)
        val versionText = ralveVio.version?.let {
            val value =
                if (ralveVio.isBeingUpdated)
                    getString(R.string.feature_panel_firmware_await_comment) else it
            getString(R.string.feature_device_version_firmware) + ": $value"
        }
        // For example, serial text "S" and version "1.2" give "S | <firmware label>: 1.2"; with no
        // version, only "S" remains.
        val result = listOf(serialText, versionText).filterNotNull().joinToString(" | ")
        view?.findViewById<TextView>(serialViewId)?.text = result
    }

    /**
     * The signal text shows the raw value and is visible only when isValidValue accepts it; the
     * icon is always set.
     */
    private fun bindSignal(status: AlarmLevel) {
        val imageSignal =
            view?.findViewById<ImageView>(signalImageId)
        imageSignal?.setImageResource(DeviceIcons.signalIcon(ralveVio.signal, status))
        val textSignal =
            view?.findViewById<TextView>(signalTextId)
        textSignal?.text = ralveVio.signal?.toString()
        textSignal?.visibility =
            if (DeviceStatusEvaluator.isValidValue(ralveVio.signal)) View.VISIBLE else View.GONE
    }

    /**
     * The tamper icon is shown only when isPresent accepts the tamper value and is hidden
     * otherwise.
     */
    private fun bindTamper(status: AlarmLevel) {
        tamperImageId?.let { id ->
            val imageTamper = view?.findViewById<ImageView>(id)
            imageTamper?.run {
                if (DeviceStatus.isPresent(ralveVio.tamper)) {
                    setImageResource(DeviceIcons.tamperIcon(ralveVio.tamper, status))
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * The icon lookup receives -128 when temperature is null, while the text helper receives the
     * nullable value as it is.
     */
    private fun bindTemperature() {
        val status = DeviceStatusEvaluator.statusOf(
            ralveVio, Labs.getPanelSettings()!!
        )
        val temperature = DeviceIcons.temperatureIcon(
            requireContext(), ralveVio.temperature ?: -128, status
        )
        binding.ivTemperature.setImageDrawable(temperature)
        binding.tvTemperature.text = DeviceStatusEvaluator.temperatureText(
            requireContext(), ralveVio.temperature
        )
    }

    /**
     * Runs on every refresh, so it checks the three dialog tags to avoid stacking a second test
     * dialog on top of one already shown.
     */
    private fun checkTestModeDialogs() {
        val doNotHaveDialogs =
            getActivityFragmentManager()?.findFragmentByTag(
                "TestModeEntityDialogFragment"
            ) == null
                    && getActivityFragmentManager()?.findFragmentByTag(
                "AwaitTestEntityDialogFragment"
            ) == null
                    && getActivityFragmentManager()?.findFragmentByTag(
                "ProcessDialogFragment"
            ) == null
        val isTestModeActivated =
            DeviceStatus.isTestValue(ralveVio.operationMode)
        // A dialog is shown only when the operation mode is a test value, none of the tagged
        // dialogs exists, and hasSignal() is false.
        if (isTestModeActivated && doNotHaveDialogs && !hasSignal()) {
            val dialog = SensorTestModeDialog.newInstance(
                ralveVio.copy(), ralveVio.buildName(requireContext())
            )
            // The dialog is tagged "TestModeEntityDialogFragment", so the next refresh finds it
            // and does not open another.
            DialogHelper.showDialogFragmentNoStack(
                dialog,
                getActivityFragmentManager(),
                "TestModeEntityDialogFragment"
            )
        }
    }

    /**
     * Normal mode hides the label, the two signal test types share one text, and the trigger test
     * has its own; any other type leaves the label unchanged.
     */
    private fun bindOperationMode() {
        val operationMode =
            view?.findViewById<TextView>(testModeViewId)
        when (DeviceStatus.findTestType(ralveVio.operationMode)) {
            DeviceStatus.TestType.Normal -> operationMode?.isGone = true
            DeviceStatus.TestType.TestSignal,
            DeviceStatus.TestType.TestSignalGrade2 -> {
                operationMode?.isGone = false
                operationMode?.setText(R.string.feature_operation_mode_active_default_signal)
            }
            DeviceStatus.TestType.TestAction -> {
                operationMode?.isGone = false
                operationMode?.setText(R.string.feature_operation_mode_active_default_trigger)
            }
            else -> {}
        }
    }

    /**
     * The test button is hidden while a test mode is active; otherwise it shows the "activate"
     * text.
     */
    private fun bindTestButton() = with(binding) {
        if (DeviceStatus.isTestValue(ralveVio.operationMode)) {
            btnTest.isGone = true
        } else {
            btnTest.setText(R.string.feature_operation_mode_title_activate)
            btnTest.isVisible = true
        }
    }

    /**
     * Returns whatever isSignalFault reports for the current signal value.
     */
    private fun hasSignal() =
        DeviceStatusEvaluator.isSignalFault(ralveVio.signal)

    /**
     * True only for a name that is neither null nor blank.
     */
    private fun hasName() =
        !(ralveVio.name == null || ralveVio.name.isNullOrBlank())

    /**
     * Loads the entity, then wires and renders the screen. If no entity exists for the index, it
     * clears the back stack and returns before anything reads ralveVio.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Empty listener keeps clicks on the root view from reaching views below.
        view.setOnClickListener { }
        // getInt yields 0 when the "index" argument is missing, and requireArguments throws when
        // there are no arguments at all.
        val argument = requireArguments().getInt("index")
        labs.getRalveVio(argument)?.let { ralveVio = it }
            ?: run { navigateBack(); return }
        // The temperature block is hidden unless the device is a special WDC.
        if (!ralveVio.isSpecialWdc) {
            binding.clTemperature.isGone = true
        }
        // setupRecyclers must come before refreshViews, because refreshSettings casts the adapter
        // that it installs.
        setupClickListeners()
        setupRecyclers()
        refreshViews()
        bindRegistrationButton()
        // Both subscriptions are added to disposables, so onDestroyView ends them with the view.
        disposables.add(subscribeToSensorUpdates(defaultNotifier.getEntityNotifier(ralveVio)))
        disposables.add(subscribeToGroups())
        observeLifecycle()
    }

    /**
     * Installs the adapters with the unfiltered settings list; the visibility filtering happens
     * later, in refreshSettings.
     */
    private fun setupRecyclers() {
        val provider = settingsProvider
        val items = provider.getSettings(requireContext(), ralveVio)
        with(binding) {
            rvSettings.adapter = SettingsAdapter(
                ralveVio, items.toMutableList()
            ) { extender, settingsObject -> showCustomItemDialog(extender, settingsObject) }
            // rvZones gets a null adapter when the entity has no zones, which refreshSettings
            // tolerates.
            rvZones.adapter = ralveVio.zones?.let {
                RalveVioZonesAdapter(
                    ralveVio,
                    it.toMutableList(),
                    { index, extender -> openSessionFragment(index, extender) },
                    { extender, settingsObject -> showCustomItemDialog(extender, settingsObject) }
                )
            }
            // Adds the spacing decoration once for each view creation, using the adding-device
            // grid spacing.
            rvZones.addItemDecoration(
                ItemSpacingDecoration(
                    resources.getDimensionPixelSize(R.dimen.space_grid_layout_adding_device)
                )
            )
        }
    }

    /**
     * When the device is marked as high power, shows the divider and a yellow short notice;
     * otherwise hides both.
     */
    private fun bindHighPowerMode() {
        val dividerView = view?.findViewById<View>(dividerViewId)
        val infoTextView = view?.findViewById<TextView>(informationViewId)
        if (ralveVio.isHighPowerConsumption) {
            dividerView?.visibility = View.VISIBLE
            infoTextView?.visibility = View.VISIBLE
            infoTextView?.setText(R.string.feature_device_high_power_mode_comment_short)
            infoTextView?.setTextColorRes(R.color.yellowIssue)
        } else {
            dividerView?.visibility = View.GONE
            infoTextView?.visibility = View.GONE
        }
    }

    /**
     * Uses the same rule as bindRelayGroups, applied to ledOutput: -1 means "all", one entry shows
     * its group name, and anything else shows "some".
     */
    private fun bindLedOutputState() = with(binding) {
        val isAllGroupsSelected = ralveVio.ledOutput?.groupsAllowed?.contains(-1) == true
        val ledText =
            if (isAllGroupsSelected) getString(R.string.base_all_default)
            else if (ralveVio.ledOutput?.groupsAllowed?.size == 1) {
                ralveVio.ledOutput?.groupsAllowed?.let { groups ->
                    Labs.groupsLab.get(groups[0])?.buildGroupName(requireContext())
                }
            } else getString(R.string.base_some_default)
        fieldViewReactionGroupsLed.setValueText(ledText)
        fieldViewReactionGroupsLed.setValueColor(if (isAllGroupsSelected) R.color.violetLight else R.color.yellowIssue)
    }

    /**
     * Shows the device title from DeviceStatusEvaluator when the type view exists.
     */
    private fun bindDeviceDescription() {
        val infoTextView = view?.findViewById<TextView>(typeViewId)
        if (infoTextView != null) {
            infoTextView.text = DeviceStatusEvaluator.ralveVioTitle(requireContext(), ralveVio)
        }
    }

    private fun formatSerial(serial: Long): String = DeviceStatusEvaluator.formatSerial(serial)

    /**
     * Looks the view up through the activity, so it works with the activity's current hierarchy
     * and does nothing when detached.
     */
    private fun bindHardwareVersion() {
        activity?.findViewById<TextView>(firmwareViewId)?.text =
            getString(R.string.feature_device_version_hardware) + ": " +
                    ralveVio.deviceType.getHardwareVersion()
    }

    /**
     * Does nothing outside registration mode. It runs both from onViewCreated and at the end of
     * refreshViews, so its text and listener are kept after each redraw.
     */
    private fun bindRegistrationButton() {
        if (registrationMode) {
            binding.apply {
                btnTest.setText(R.string.feature_continue_register_detectors)
                btnTest.setOnClickListener { continueRegistration() }
                btnSensorDelete.isGone = true
            }
        }
    }

    /**
     * Only if DeviceStateGuard lets the block run does it clear the back stack and put
     * AddingDeviceFragment into flSession.
     */
    private fun continueRegistration() {
        DeviceStateGuard.guardArmedAndOnline(requireActivity()) {
            val addingDeviceFragment = AddingDeviceFragment()
            FragmentNavigator.clearAndReplaceFragment(
                addingDeviceFragment,
                requireActivity().supportFragmentManager,
                R.id.flSession
            )
        }
    }

    private fun navigateBack() {
        clearFragmentBackStack()
    }

    /**
     * Opens the operation mode editor for the current entity and its display name.
     */
    private fun showOperationModeDialog() {
        showDialogInActivity(
            EditOperationModeDialog.newInstance(ralveVio, ralveVio.buildName(requireContext()), false, false)
        )
    }

    /**
     * Opens the delete confirmation for the current entity, labelled with its display name.
     */
    private fun showDeleteDialog() {
        showDialogInActivity(
            DeleteEntityDialogFragment.newInstance(
                ralveVio, ralveVio.buildName(requireContext())
            )
        )
    }
}
