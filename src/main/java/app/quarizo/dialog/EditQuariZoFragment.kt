/*
 * Displays one key fob, chosen by its index in the fob store, and lets the user change its button
 * actions, panic mode, press mode and group, or delete it, through dialogs. refreshUi recomputes
 * every row from the current fob and the user at the same index. It runs on view creation, on
 * resume and whenever the fob store emits updated items. Each edit dialog receives the fob, a
 * builder that turns the chosen integer into a partial fob holding only the buttons to write, and
 * a predicate comparing old and new fobs field by field. Action values are stored in single-mode
 * or multi-mode form, depending on the fob's isInSingleMode flag, so option lists and comparisons
 * convert through convertedQuariZoActionSingleToMulti outside single mode.
 */
package app.quarizo.dialog

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.adding.DeviceRemovedFragment
import app.adding.QuariZo4BDescription
import app.adding.QuariZoPanicDescription
import app.adding.QuariZoStandardDescription
import app.auth.DeviceIcons
import app.auth.DeviceType
import app.auth.FragmentNavigator
import app.auth.getActivityFragmentManager as getFragmentManager
import app.auth.hideKeyboardFromFragment
import app.auth.viewBinding
import app.binding.DeviceDetailsBinding as FragmentQuariZoEditBinding
import app.chart.temperature.BatteryChartDialog
import app.extender.EntityLabs.groups
import app.extender.EntityLabs.groupsLab
import app.extender.EntityLabs.keyFobsLab
import app.extender.EntityLabs.getPanelSettings
import app.extender.EntityLabs.getRelays
import app.extender.EntityLabs.usersLab
import app.status.AlarmLevel
import app.status.DeviceStatus
import app.status.DeviceStatusEvaluator
import app.status.QuariZoActions
import app.ui2.DeviceFragment
import app.ui2.observeOnMain
import commondialogs.DialogHelper.showDialogFragment
import io.reactivex.rxjava3.disposables.CompositeDisposable
import devices.dialogfragment.EditDynamicRadioGroupDialogFragment
import devices.dialogfragment.IntegerSettingsDialogData
import io.reactivex.rxjava3.functions.Predicate
import help.HelpLinks
import org.dorbezo.mss.R
import org.dorbezo.mss.getColor
import org.dorbezo.mss.model.QuariZo
import org.dorbezo.mss.model.SettingInfo
import org.dorbezo.mss.model.convertedQuariZoActionSingleToMulti
import io.reactivex.rxjava3.kotlin.plusAssign
import io.reactivex.rxjava3.kotlin.subscribeBy

/**
 * Inflates fragment_key_fob_edit and binds it through the DeviceDetailsBinding alias. All data
 * comes from the EntityLabs stores, never from fragment arguments.
 */
class EditQuariZoFragment : DeviceFragment(R.layout.fragment_key_fob_edit) {

    /**
     * The same store that currentQuariZo reads, kept here as the source of the updatedItems stream
     * that triggers redraws.
     */
    private val quariZoFlow = keyFobsLab

    private val binding by viewBinding(FragmentQuariZoEditBinding::bind)

    /**
     * Index used for both keyFobsLab and usersLab lookups. Only newInstance sets it, so a fragment
     * built any other way reads index 0.
     */
    private var quariZoIndex: Int = 0

    /**
     * A var because subscribeQuariZoUpdates swaps in a fresh composite after disposing the old
     * one.
     */
    private var disposables = CompositeDisposable()

    /**
     * Holds the action bar title read by saveToolbarTitle before it sets the edit header; onResume
     * writes this value back.
     */
    private var toolbarTitle: CharSequence? = null

    /**
     * Opens the alarm-mode dialog for key 1, built by buildKey1Settings; panicModeField's click
     * handler triggers it.
     */
    private fun showKey1Settings() {
        val dialog = EditDynamicRadioGroupDialogFragment.create(buildKey1Settings())
        showDialogFragment(dialog, getFragmentManager()!!)
    }

    /**
     * Rows 1 and 2 get no click handlers here, so only the group, delete, button 3, button 4,
     * press-mode, panic-sound, panic-mode, battery and manual controls respond to taps.
     */
    private fun setupClickListeners() {
        binding.groupField.setOnClickListener { showQuariZoGroupDialog() }
        binding.deleteButton.setOnClickListener { showDeleteDialog() }

        binding.fieldButton3.setOnClickListener {
            // Converts the stored Int to Long because this lookup works on long values, while
            // updateKey1Value uses the Int variant.
            val action = QuariZoActions.findActionByLongValue(currentQuariZo()?.key3Action?.toLong())
            // When key 3 triggers an output, updateButtonValues shows the relay name without an
            // icon, and tapping the row does nothing.
            if (action != QuariZo.QuariZoAction.OutputTrigger) {
                showKey3Settings()
            }
        }
        binding.fieldButton4.setOnClickListener { showKey4Settings() }
        setupTapModeClick()
        setupPanicClick()
        binding.panicModeField.setOnClickListener { showKey1Settings() }
        binding.batteryLayout.setOnClickListener { showSensorFragment() }
        setupPingButton()
    }

    private fun setupPanicClick() {
        binding.panicSoundField.setOnClickListener {
            // Compares the raw stored key1Action to OutputTrigger.value with no single/multi
            // conversion. In that case updateKey1Value shows relay text instead of a sound choice.
            if (currentQuariZo()?.key1Action != QuariZo.QuariZoAction.OutputTrigger.value) {
                showPanicSoundDialog()
            }
        }
    }

    /**
     * Dialog data for the panic sound choice: header, cancel and save labels, then the silent,
     * audible and medical options in that order; showPanicSoundDialog is its only user.
     */
    private fun buildSoundSettings() = DeviceRadioGroupDialog2.DeviceRadioGroupDialogData(
        DeviceRadioGroupDialog2.DialogType.EditPanicSound,
        R.string.feature_quarizo_panic_button_work_mode_header,
        R.string.base_button_cancel,
        R.string.base_button_save,
        R.string.feature_quarizo_base_mode_states_silent_alarm_tap,
        R.string.feature_quarizo_alarm_mode_state_audible,
        R.string.feature_quarizo_alarm_mode_state_medical,
        null
    )


    private fun showTapModeDialog() {
        // currentQuariZo()!! requires the fob to exist; this dialog is reached only through
        // setupTapModeClick, which has already checked that the fob is in single mode.
        val dialog = DeviceRadioGroupDialog.newInstance(
            currentQuariZo()!!,
            buildTapModeSettings(),
            quariZoChangeFilter()
        )

        showDialogFragment(dialog, getFragmentManager())
    }

    private fun quariZoChangeFilter(): Predicate<Pair<QuariZo, QuariZo>> {
        // Hands the dialog a check that is true when the old and new fob share an index and a
        // key1Action.
        return Predicate { pair -> isSameKey1Action(pair) }
    }

    private fun isSameKey1Action(pair: Pair<QuariZo, QuariZo>): Boolean {
        val (old, new) = pair
        return old.index == new.index && old.key1Action == new.key1Action
    }

    /**
     * Opens the third-button action dialog; the fieldButton3 listener calls it only when key 3 is
     * not an output trigger.
     */
    private fun showKey3Settings() {
        val dialog = EditDynamicRadioGroupDialogFragment.create(buildKey3Settings())
        showDialogFragment(dialog, getFragmentManager())
    }

    /**
     * Opens the fourth-button action dialog with no guard, unlike the third-button row.
     */
    private fun showKey4Settings() {
        val dialog = EditDynamicRadioGroupDialogFragment.create(buildKey4Settings())

        showDialogFragment(dialog, getFragmentManager())
    }

    private fun updateButtonVisibility() {
        // A missing fob is treated as a standard fob, so the standard branch runs and panic mode
        // reads as false.
        val quariZoType = currentQuariZo()?.quariZoType ?: QuariZo.QuariZoType.QuariZoStandard
        // In panic mode the standard and 4B layouts hide all of their button rows, because
        // updatePanicIndicator shows the panic description instead.
        val visibility = if (isPanicMode()) View.GONE else View.VISIBLE

        when (quariZoType) {
            // A panic-type fob has a single button, so only row 1 stays visible, whatever panic
            // mode says.
            QuariZo.QuariZoType.QuariZoPanic -> {
                binding.fieldButton1.visibility = View.VISIBLE
                binding.fieldButton2.visibility = View.GONE
                binding.fieldButton3.visibility = View.GONE
                binding.fieldButton4.visibility = View.GONE
            }

            QuariZo.QuariZoType.QuariZoStandard, QuariZo.QuariZoType.QuariZo4B -> {
                binding.fieldButton1.visibility = visibility
                binding.fieldButton2.visibility = visibility
                binding.fieldButton3.visibility = visibility
                // The fourth button row appears only when the device code is QuariZo4B, even though
                // both types share this branch.
                binding.fieldButton4.visibility =
                    if (currentQuariZo()?.deviceCode == DeviceType.QuariZo4B) visibility else View.GONE
            }

            else -> Unit
        }
    }

    /**
     * Replaces the "Button N" text labels that setupToolbar wrote with drawable icons, drawn
     * inline through ImageSpan strings.
     */
    private fun updateButtonNames() {
        if (isPanicQuariZo()) {
            val iconPanic = AppCompatResources.getDrawable(
                requireContext(),
                R.drawable.ic_key_fob_panic_small
            )!!.apply {
                // The panic icon is tinted white so it matches the white value text used in the
                // rows.
                setTint(this@EditQuariZoFragment.getColor(R.color.white))
            }

            binding.fieldButton1.setNameText(toImageSpanString(iconPanic))
        } else {
            val key1ArmText =
                AppCompatResources.getDrawable(requireContext(), R.drawable.ic_button_arm)!!
            val key2DisarmTExt =
                AppCompatResources.getDrawable(requireContext(), R.drawable.ic_button_disarm)!!
            val key3StayText =
                AppCompatResources.getDrawable(requireContext(), R.drawable.ic_button_arm_stay)!!
            val key3CustomText =
                AppCompatResources.getDrawable(requireContext(), R.drawable.ic_button_custom)!!

            binding.fieldButton1.setNameText(toImageSpanString(key1ArmText))
            binding.fieldButton2.setNameText(toImageSpanString(key2DisarmTExt))
            // Row 3 gets the custom-action icon and row 4 gets the arm-stay icon.
            binding.fieldButton3.setNameText(toImageSpanString(key3CustomText))
            binding.fieldButton4.setNameText(toImageSpanString(key3StayText))
        }
    }

    private fun updateButtonValues() {
        if (isPanicQuariZo()) {
            // A panic-type fob always displays the silent panic action, for example its multi-mode
            // form when isInSingleMode is false, instead of reading key1Action.
            val keyAction = QuariZo.QuariZoAction.SilentPanic.let {
                if (currentQuariZo()?.isInSingleMode == true) it else convertedQuariZoActionSingleToMulti(
                    it
                )
            }

            binding.fieldButton1.setValueText(keyAction.description)
        } else {
            val actionKey1 = QuariZoActions.findActionByLongValue(currentQuariZo()?.key1Action?.toLong())
            val actionKey2 = QuariZoActions.findActionByLongValue(currentQuariZo()?.key2Action?.toLong())
            val actionKey3 = QuariZoActions.findActionByLongValue(currentQuariZo()?.key3Action?.toLong())
            val actionKey4 = QuariZoActions.findActionByLongValue(currentQuariZo()?.key4Action?.toLong())



            // A value with no matching action leaves whatever text the row already had, including
            // the text from the previous refresh.
            actionKey1?.let {
                binding.fieldButton1.setValueText(it.description)
            }

            actionKey2?.let {
                binding.fieldButton2.setValueText(it.description)
            }

            actionKey3?.let { action ->
                if (action == QuariZo.QuariZoAction.OutputTrigger) {
                    // The relay is matched by comparing outputIndex with key3TargetIndex. With no
                    // match the name is empty, so the row reads as the action description plus a
                    // trailing space.
                    val relay = getRelays().firstOrNull {
                        it.outputIndex == currentQuariZo()?.key3TargetIndex
                    }
                    val relayName = relay?.buildName(requireContext()) ?: ""
                    binding.fieldButton3.setValueText("${getString(action.description)} $relayName")
                    // An output-trigger row is shown plain white with no edit icon, in step with
                    // its click handler, which ignores taps in this case.
                    binding.fieldButton3.setValueColor(R.color.white)
                    binding.fieldButton3.hideIcon()
                } else {
                    binding.fieldButton3.setValueText(action.description)
                }
            }

            actionKey4?.let { action ->
                binding.fieldButton4.setValueText(action.description)
            }
        }
    }


    /**
     * Called once from setupToolbar, before any refresh, to give rows 1 and 2 plain white values
     * with no icon.
     */
    private fun resetButtonColors() {
        binding.fieldButton1.setValueColor(R.color.white)
        binding.fieldButton2.setValueColor(R.color.white)
        binding.fieldButton1.hideIcon()
        binding.fieldButton2.hideIcon()
    }

    private fun updatePanicIndicator() {
        val quariZoType = currentQuariZo()?.quariZoType
        // A panic-type fob, a missing fob or another type hides the panic block and returns, which
        // leaves the description set by setupImageContent.
        if (quariZoType != QuariZo.QuariZoType.QuariZoStandard &&
            quariZoType != QuariZo.QuariZoType.QuariZo4B
        ) {
            binding.panicLayout.visibility = View.GONE
            return
        }

        if (isPanicMode()) {
            showPanicDescription()
        } else {
            binding.panicLayout.visibility = View.GONE
            // Outside panic mode the description is redrawn in its normal form, replacing any
            // panic-mode version drawn earlier.
            binding.quariZoDescriptionView.setContent {
                if (currentQuariZo()?.quariZoType == QuariZo.QuariZoType.QuariZo4B)
                    QuariZo4BDescription()
                else QuariZoStandardDescription()

            }
        }
    }

    private fun updatePanicModeValue() {
        val keyAction = QuariZoActions.findActionByIntValue(currentQuariZo()?.key1Action)
        // Silent or audible panic counts as tap mode. Every other action, an unknown value or a
        // missing fob shows long press.
        val text = if (keyAction == QuariZo.QuariZoAction.SilentPanic || keyAction == QuariZo.QuariZoAction.AudiblePanic) {
            R.string.feature_quarizo_panic_button_press_mode_tap
        } else {
            R.string.feature_quarizo_panic_button_press_mode_long_press
        }
        binding.tapModeField.setValueText(text)
    }

    /**
     * Despite the name, this wires the manual icon to open the device documentation for the fob's
     * deviceCode; it does nothing when the fob is missing.
     */
    private fun setupPingButton() {
        binding.manualIcon.setOnClickListener {
            currentQuariZo()?.let {
                HelpLinks.openDeviceDoc(activity, it.deviceCode)
            }
        }
    }

    private fun showDeleteDialog() {
        val currentUser = currentUser()?.name ?: ""
        val deviceType = currentQuariZo()?.type
        val iconDrawable =
            DeviceIcons.tintedVioletDeviceIcon(requireContext(), deviceType)

        val title = getString(R.string.feature_quarizo_delete_quarizo_header)
        val question = getString(R.string.feature_quarizo_delete_quarizo_comment)
            .replace("{{NAME}}", currentUser, ignoreCase = true)
        // The dialog gets a copy of the fob, or a placeholder built with index -1 when the fob is
        // missing.
        val quariZo = currentQuariZo()?.copy() ?: QuariZo(-1)

        val dialogData =
            ConfirmationDialogData(
                title = title,
                question = question,
                deviceDrawable = iconDrawable,
                quariZo = quariZo,
                {
                    // Runs on successful deletion: it shows a result screen using the device icon
                    // in its Ok alarm state.
                    val iconDrawable =
                        DeviceIcons.deviceIconByState(
                            requireContext(),
                            deviceType,
                            AlarmLevel.Ok
                        )

                    val description = getString(R.string.feature_quarizo_delete_success)

                    showResultFragment(iconDrawable, description)
                }
            )

        val dialog = QuariZoDeleteDialogFragment.newInstance(dialogData)

        // Uses the activity's own fragment manager, whereas the other dialogs in this fragment go
        // through getFragmentManager.
        showDialogFragment(dialog, activity?.supportFragmentManager)
    }

    private fun setupImageContent() {
        binding.quariZoDescriptionView.setContent {
            // A null type draws the standard description. In refreshUi, updatePanicIndicator runs
            // after this and may replace the content for standard and 4B fobs.
            when (currentQuariZo()?.quariZoType ?: QuariZo.QuariZoType.QuariZoStandard) {
                QuariZo.QuariZoType.QuariZoPanic -> QuariZoPanicDescription()
                QuariZo.QuariZoType.QuariZoStandard -> QuariZoStandardDescription()
                QuariZo.QuariZoType.QuariZo4B -> QuariZo4BDescription()
                else -> Unit
            }
        }
    }

    private fun buildAvailableActions(): List<QuariZo.QuariZoAction> {
        // Key 1 may only be set to none or to one of the three long-press alarm actions.
        val allowedActions = listOf(
            QuariZo.QuariZoAction.None,
            QuariZo.QuariZoAction.SilentLongPressPanic,
            QuariZo.QuariZoAction.AudiblePanicLongPress,
            QuariZo.QuariZoAction.MedicalLongPress
        )


        // Outside single mode the actions are stored as their multi-mode values
        val quariZo = currentQuariZo()
        // For a fob not in single mode, each of the four actions is replaced by its multi-mode
        // counterpart, so the values match what is stored.
        return (if (quariZo?.isInSingleMode == true) allowedActions else allowedActions.map {
            convertedQuariZoActionSingleToMulti(it)
        })
    }

    private fun buildKey1Settings(): IntegerSettingsDialogData<QuariZo> {
        val oldValue = currentQuariZo()?.key1Action ?: 0
        val actions = buildAvailableActions().map { it.value }
        // A stored value outside the allowed list preselects 0. For example, an arm action on key
        // 1 opens the dialog with 0 selected.
        val currentValue = if (actions.contains(oldValue)) oldValue else 0

        return IntegerSettingsDialogData(
            title = getString(R.string.feature_quarizo_alarm_mode_header),
            hint = getString(R.string.feature_quarizo_alarm_mode_comment),
            items = buildAvailableActions()
                .map { item ->
                    item.value to SettingInfo(
                        getString(if (item == QuariZo.QuariZoAction.None) R.string.feature_anti_masking_state_disabled else item.description)
                    )
                },
            currentValue = currentValue,
            entity = currentQuariZo()!!,
            fieldName = "key1Action",
            customUpdateOfValue = { quariZo, selectedValue ->
                with(selectedValue) {
                    // Choosing 0 restores the default layout: arm away on button 1, disarm on
                    // button 2 (both converted outside single mode), and 0 on buttons 3 and 4.
                    if (this == 0) {
                        QuariZo(
                            quariZo.index,
                            buttons = arrayOf(
                                QuariZo.Button(
                                    1,
                                    if (quariZo.isInSingleMode) QuariZo.QuariZoAction.ArmAway.value
                                    else convertedQuariZoActionSingleToMulti(QuariZo.QuariZoAction.ArmAway).value
                                ),
                                QuariZo.Button(
                                    2,
                                    if (quariZo.isInSingleMode) QuariZo.QuariZoAction.Disarm.value
                                    else convertedQuariZoActionSingleToMulti(QuariZo.QuariZoAction.Disarm).value
                                ),
                                QuariZo.Button(3, 0),
                                QuariZo.Button(4, 0)
                            ).toList()
                        )
                    } else {
                        // Any other choice writes that same value to all four buttons. For
                        // example, choosing medical long press sets buttons 1 to 4 to medical long
                        // press.
                        QuariZo(
                            quariZo.index,
                            buttons = (1..4).map {
                                QuariZo.Button(
                                    it,
                                    this
                                )
                            }
                        )
                    }
                }
            },
            customEntityPredicateChanges = { item ->
                isSameQuariZoAllActions(item)
            }
        )
    }

    /**
     * The change check used by the panic sound dialog; it has the same logic as
     * quariZoChangeFilter.
     */
    private fun quariZoActionFilter(): Predicate<Pair<QuariZo, QuariZo>> =
        Predicate { pair ->
            isSameKey1Filter(pair)
        }

    private fun isSameKey1Filter(pair: Pair<QuariZo, QuariZo>): Boolean {
        val (old, new) = pair
        return old.index == new.index &&
                old.key1Action == new.key1Action
    }

    /**
     * Used by the key 1 dialog, whose write touches all four buttons; it compares index and keys 1
     * to 3 but not key 4.
     */
    private fun isSameQuariZoAllActions(pair: Pair<QuariZo, QuariZo>): Boolean {
        val (old, new) = pair
        return old.index == new.index
                && old.key1Action == new.key1Action
                && old.key2Action == new.key2Action
                && old.key3Action == new.key3Action
    }


    /**
     * Dialog data for tap versus long press: header, cancel, save and the two mode labels, with
     * tap listed first.
     */
    private fun buildTapModeSettings() = DeviceRadioGroupDialog.DeviceRadioGroupDialogData(
        DeviceRadioGroupDialog.EditMode.EditTapMode,
        R.string.feature_quarizo_panic_button_press_mode_header,
        R.string.base_button_cancel,
        R.string.base_button_save,
        R.string.feature_quarizo_panic_button_press_mode_tap,
        R.string.feature_quarizo_panic_button_press_mode_long_press,
        null
    )


    private fun buildKey3Settings(): IntegerSettingsDialogData<QuariZo> {
        // The same five options are offered for keys 3 and 4, converted to multi-mode values
        // outside single mode.
        val actions = listOf(
            QuariZo.QuariZoAction.None,
            QuariZo.QuariZoAction.ArmStay,
            QuariZo.QuariZoAction.AudiblePanicLongPress,
            QuariZo.QuariZoAction.SilentLongPressPanic,
            QuariZo.QuariZoAction.MedicalLongPress
        ).let { list ->
            if (currentQuariZo()?.isInSingleMode == true) list else list.map {
                convertedQuariZoActionSingleToMulti(it)
            }
        }

        return IntegerSettingsDialogData(
            title = getString(R.string.feature_quarizo_base_mode_change_3rd_button),
            items = actions
                .map { item ->
                    item.value to SettingInfo(
                        getString(item.description)
                    )
                },
            currentValue = currentQuariZo()?.key3Action ?: 0,
            entity = currentQuariZo()!!,
            fieldName = "",
            customUpdateOfValue = { quariZo, selectedValue ->
                with(selectedValue) {
                    // The partial fob carries only button 3, so the update builder changes no
                    // other button.
                    QuariZo(
                        quariZo.index,
                        buttons = listOf(
                            QuariZo.Button(
                                3,
                                this
                            )
                        )
                    )
                }
            },
            customEntityPredicateChanges = { item ->
                isSameKey3Action(item)
            }
        )
    }

    /**
     * The key 3 dialog's change check: same index and same key3Action.
     */
    private fun isSameKey3Action(pair: Pair<QuariZo, QuariZo>): Boolean {
        val (old, new) = pair

        return old.index == new.index &&
                old.key3Action == new.key3Action
    }


    private fun buildKey4Settings(): IntegerSettingsDialogData<QuariZo> {
        val actions = listOf(
            QuariZo.QuariZoAction.None,
            QuariZo.QuariZoAction.ArmStay,
            QuariZo.QuariZoAction.AudiblePanicLongPress,
            QuariZo.QuariZoAction.SilentLongPressPanic,
            QuariZo.QuariZoAction.MedicalLongPress
        ).let { list ->
            if (currentQuariZo()?.isInSingleMode == true) list else list.map {
                convertedQuariZoActionSingleToMulti(it)
            }
        }

        // Mirrors buildKey3Settings with the fourth-button title, key4Action as the current value,
        // and button 4 as the only button written.
        return IntegerSettingsDialogData(
            title = getString(R.string.feature_quarizo_base_mode_change_4th_button),
            items = actions
                .map { item ->
                    item.value to SettingInfo(
                        getString(item.description)
                    )
                },
            currentValue = currentQuariZo()?.key4Action ?: 0,
            entity = currentQuariZo()!!,
            fieldName = "",
            customUpdateOfValue = { quariZo, selectedValue ->
                with(selectedValue) {
                    QuariZo(
                        quariZo.index,
                        buttons = listOf(
                            QuariZo.Button(
                                4,
                                this
                            )
                        )
                    )
                }
            },
            customEntityPredicateChanges = { item ->
                isSameKey4Action(item)
            }
        )
    }

    /**
     * The key 4 dialog's change check: same index and same key4Action.
     */
    private fun isSameKey4Action(pair: Pair<QuariZo, QuariZo>): Boolean {
        val (old, new) = pair

        return old.index == new.index &&
                old.key4Action == new.key4Action
    }


    private fun isPanicQuariZo(): Boolean {
        // True only for the panic fob type; a missing fob gives false.
        return currentQuariZo()?.quariZoType == QuariZo.QuariZoType.QuariZoPanic
    }

    private fun subscribeQuariZoUpdates() {
        // A disposed CompositeDisposable immediately disposes anything added later, so it is
        // replaced rather than reused. Calling this from both onViewCreated and onResume leaves
        // exactly one live subscription.
        disposables.dispose()
        disposables = CompositeDisposable()
        disposables += quariZoFlow
            .updatedItems()
            .observeOnMain()
            .subscribeBy {
                // Every emission from the fob store redraws the whole screen, whichever item
                // changed.
                refreshUi()
            }
    }

    private fun refreshUi() {
        // Replaces the {{EMAIL}} placeholder with the user's name, or an empty string when there
        // is no user.
        binding.userView.text =
            getString(R.string.feature_app_used_by)
                .replace("{{EMAIL}}", currentUser()?.name ?: "", ignoreCase = true)

        updateGroupRow()
        // setupImageContent must run before updatePanicIndicator, because the latter overrides the
        // description for standard and 4B fobs. Likewise, updateButtonVisibility runs after the
        // value and name updates.
        setupImageContent()
        updateTapModeRow()
        updateButtonValues()
        updateButtonNames()
        updatePanicRow()
        updatePanicIndicator()
        updateButtonVisibility()
        updateBattery()
        updateTapModeVisibility()
        updatePanicButtonVisibility()
        updatePanicModeValue()
        updateKey1Value()
        updateDeviceVisibility()
    }

    private fun updateTapModeVisibility() {
        // The press-mode row exists only for the panic fob type.
        binding.tapModeField.visibility = if (isPanicQuariZo()) View.VISIBLE else View.GONE
    }

    private fun updatePanicButtonVisibility() {
        binding.panicSoundField.isVisible = isPanicQuariZo()
    }

    private fun isPanicMode(): Boolean {
        // A missing fob counts as not in panic mode.
        return currentQuariZo()?.isPanicMode ?: false
    }

    private fun showResultFragment(drawable: Drawable, message: String) {
        val fragment = DeviceRemovedFragment.newInstance(drawable, message)
        // Passes the result screen to FragmentNavigator.clearAndReplaceFragment for the flSession
        // container of the hosting activity.
        FragmentNavigator.clearAndReplaceFragment(
            fragment,
            requireActivity().supportFragmentManager,
            R.id.flSession
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupToolbar writes the plain "Button N" labels; refreshUi then replaces them with
        // icons. Listeners are attached after the first render, and the update subscription is
        // opened last.
        setupToolbar()

        hideKeyboardFromFragment()
        refreshUi()
        setupClickListeners()
        subscribeQuariZoUpdates()
    }

    private fun setupToolbar() {
        saveToolbarTitle()

        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Registers this fragment for options-menu callbacks, alongside the up arrow enabled on
        // the action bar.
        setHasOptionsMenu(true)

        resetButtonColors()
        binding.serialView.text =
            DeviceStatusEvaluator.formatSerial(currentQuariZo()?.serial ?: -1)

        val version = currentQuariZo()?.version ?: ""
        binding.versionView.text =
            getString(R.string.feature_device_version_firmware) + " " + version

        val button = getString(R.string.feature_device_register_slide_comment_button)
        binding.fieldButton1.setNameText("$button 1")
        binding.fieldButton2.setNameText("$button 2")
        binding.fieldButton3.setNameText("$button 3")
        binding.fieldButton4.setNameText("$button 4")

        val spannable = SpannableString(binding.baseModeInfoView.text)

        val textSize = binding.baseModeInfoView.lineHeight
        // Icons are scaled to 1.2 times the text line height. For example, a line height of 40 px
        // gives 48 × 48 px icons.
        val textSize2 = (textSize * 1.2).toInt()

        val iconArm =
            AppCompatResources.getDrawable(requireContext(), R.drawable.ic_button_arm)!!
        iconArm.setBounds(0, 0, textSize2, textSize2)
        val iconDisarm =
            AppCompatResources.getDrawable(requireContext(), R.drawable.ic_button_disarm)!!
        iconDisarm.setBounds(0, 0, textSize2, textSize2)

        // The digits in the info text are replaced by the arm/disarm button icons
        val startIndex1 = spannable.indexOf("1")
        spannable.setSpan(
            ImageSpan(iconArm),
            startIndex1,
            startIndex1 + 1,
            0
        )

        // indexOf finds only the first "2", so only that character is replaced by the disarm icon,
        // just as only the first "1" gets the arm icon.
        val startIndex2 = spannable.indexOf("2")
        spannable.setSpan(
            ImageSpan(iconDisarm),
            startIndex2,
            startIndex2 + 1,
            0
        )

        binding.baseModeInfoView.text = spannable
    }

    private fun saveToolbarTitle() {
        // Saves the title that was showing before this screen, then sets the edit header; this
        // cast and the ones after it require an AppCompatActivity host.
        toolbarTitle = (activity as AppCompatActivity).supportActionBar?.title
        (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.feature_cloud_discovery_panels_edit_header)
    }

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.setTitle(toolbarTitle)
        refreshUi()
        // Resubscribes because onPause cleared the composite.
        subscribeQuariZoUpdates()
    }

    override fun onPause() {
        // clear keeps the composite usable, so onResume can subscribe again without creating a new
        // one.
        disposables.clear()
        super.onPause()
    }

    override fun onDestroyView() {
        // Disposes the composite for good once the view is gone; no refresh can then touch the
        // released binding.
        disposables.dispose()
        super.onDestroyView()
    }

    companion object {
        /**
         * Sets the index as a plain field, which both the fob and the user lookups read.
         */
        fun newInstance(quariZoIndex: Int): EditQuariZoFragment =
            EditQuariZoFragment().apply {
                this.quariZoIndex = quariZoIndex
            }
    }

    private fun showQuariZoGroupDialog() {
        // Passes the fob's stored index, or -1 when the fob is missing.
        val dialog = SensorGroupDialog.newInstance(
            currentQuariZo()?.index ?: -1
        )

        showDialogFragment(dialog, getFragmentManager())
    }

    private fun updateGroupRow() {
        val groupName =
            if (currentQuariZo()?.isInSingleMode == true) getGroupName() else getString(R.string.base_all_default)
        binding.groupField.setValueText(groupName)
        // The row is hidden when isGroupRestricted finds only one group to choose from.
        binding.groupField.isGone = isGroupRestricted()
    }

    private fun updatePanicRow() {
        val quariZoType = (currentQuariZo()?.quariZoType)
        // Only standard and 4B fobs show the yes/no panic-mode row.
        if (quariZoType == QuariZo.QuariZoType.QuariZoStandard || quariZoType == QuariZo.QuariZoType.QuariZo4B) {
            binding.panicModeField.isVisible = true
            val value =
                if (isPanicMode()) R.string.feature_arm_confirmation_state_yes else R.string.feature_arm_confirmation_state_no
            binding.panicModeField.setValueText(value)
        } else {
            binding.panicModeField.isVisible = false
        }
    }

    private fun setupTapModeClick() {
        binding.tapModeField.setOnClickListener {
            // Medical long press is compared in the same single or multi form as the stored
            // key1Action.
            val isMedical =
                currentQuariZo()?.key1Action == (if (currentQuariZo()?.isInSingleMode == true) QuariZo.QuariZoAction.MedicalLongPress else convertedQuariZoActionSingleToMulti(
                    QuariZo.QuariZoAction.MedicalLongPress
                )).value

            // The press-mode dialog opens only in single mode and when key 1 is not medical long
            // press.
            if (!isMedical && currentQuariZo()?.isInSingleMode == true) {
                showTapModeDialog()
            }
        }
    }

    private fun updateTapModeRow() {
        val isEnabled =
            currentQuariZo()?.key1Action == (if (currentQuariZo()?.isInSingleMode == true) QuariZo.QuariZoAction.MedicalLongPress else convertedQuariZoActionSingleToMulti(
                QuariZo.QuariZoAction.MedicalLongPress
            )).value

        // The edit icon and highlight appear exactly when a tap would open the dialog, matching
        // the condition in setupTapModeClick.
        if (isEnabled || currentQuariZo()?.isInSingleMode != true) {
            binding.tapModeField.hideIcon()
            binding.tapModeField.setValueColor(R.color.white)
        } else {
            binding.tapModeField.showIcon()
            binding.tapModeField.highlightValue()
        }
    }

    private fun updateKey1Value() {
        val keyAction = QuariZoActions.findActionByIntValue(currentQuariZo()?.key1Action)

        // An output-trigger key 1 shows the description and the name of the relay whose
        // outputIndex equals key1TargetIndex, with no edit icon.
        if (keyAction == QuariZo.QuariZoAction.OutputTrigger) {
            val relay =
                getRelays().firstOrNull { it.outputIndex == currentQuariZo()?.key1TargetIndex }
            val relayName = relay?.buildName(requireContext()) ?: ""
            binding.panicSoundField.setValueText("${getString(keyAction.description)} $relayName")
            binding.panicSoundField.setValueColor(R.color.white)
            binding.panicSoundField.hideIcon()
        } else {
            binding.panicSoundField.setValueText(
                when (keyAction) {
                    // Both medical variants show the medical label, the three silent variants show
                    // the silent label, and anything else (including an unknown value) shows
                    // audible.
                    QuariZo.QuariZoAction.MedicalLongPressAllGroupsUserAllowed,
                    QuariZo.QuariZoAction.MedicalLongPress -> R.string.feature_quarizo_alarm_mode_state_medical
                    QuariZo.QuariZoAction.SilentLongPressPanic,
                    QuariZo.QuariZoAction.SilentPanic,
                    QuariZo.QuariZoAction.SilentPanicLongPressAllGroupsUserAllowed -> R.string.feature_quarizo_base_mode_states_silent_alarm_tap

                    else -> R.string.feature_quarizo_alarm_mode_state_audible
                }
            )
        }
    }

    private fun showPanicDescription() {
        binding.panicLayout.isVisible = true

        val keyAction = currentKey1Action()
        // An unknown key 1 value falls back to the silent label.
        val text = keyAction?.description
            ?: R.string.feature_quarizo_base_mode_states_silent_alarm_tap
        binding.quariZoModeView.text =
            getString(R.string.feature_quarizo_alarm_mode_message) + " " + getString(text)

        binding.quariZoDescriptionView.setContent {
            // Passing true draws the panic-mode version of the description for 4B or standard
            // fobs.
            if (currentQuariZo()?.quariZoType == QuariZo.QuariZoType.QuariZo4B) QuariZo4BDescription(true) else QuariZoStandardDescription(
                true
            )

        }
    }

    private fun currentKey1Action(): QuariZo.QuariZoAction? {
        return QuariZoActions.findActionByIntValue(currentQuariZo()?.key1Action)
    }

    private fun updateDeviceVisibility() {
        // The arm/disarm info text is shown only for the standard device code, not for the 4B or
        // panic codes.
        val isVisible = currentQuariZo()?.deviceCode == DeviceType.QuariZoStandard

        binding.baseModeInfoView.isVisible = isVisible
    }

    private fun showPanicSoundDialog() {
        // currentQuariZo()!! requires the fob to exist. The key 1 filter is passed because the
        // sound choice is stored in key1Action.
        val dialog =
            DeviceRadioGroupDialog2.create(currentQuariZo()!!, buildSoundSettings(), quariZoActionFilter())

        showDialogFragment(dialog, getFragmentManager())
    }

    private fun updateBattery() {
        // Requires panel settings to be loaded. The panel's alarm status, together with the fob's
        // capacity and state, chooses the battery icon.
        val panelSettings = getPanelSettings()!!
        val alarmStatus = DeviceStatusEvaluator.panelAlarmStatus(panelSettings)
        val batteryDrawable = DeviceIcons.batteryStatusIcon(
            requireContext(),
            currentQuariZo()?.batteryCapacity,
            currentQuariZo()?.batteryState,
            alarmStatus
        )

        binding.batteryIcon.setImageDrawable(batteryDrawable)
        binding.batteryView.text =
            DeviceStatus.getBatteryCapacityText(requireContext(), currentQuariZo()?.batteryCapacity)
    }

    private fun showSensorFragment() {
        // Opens the battery chart for the fob's serial, or -1 when the fob is missing.
        showDialogInActivity(
            BatteryChartDialog.newInstance(
                currentQuariZo()?.serial ?: -1L
            )
        )
    }

    private fun isGroupRestricted(): Boolean {
        // Example: a user with exactly one allowed group and isAllGroupsAllowed false sees no
        // group row. With no user, only the single-group check applies.
        return hasSingleDevice() ||
                (currentUser()?.groupsAllowed?.size == 1 && currentUser()?.isAllGroupsAllowed == false)
    }

    private fun hasSingleDevice(): Boolean {
        // True when the system has exactly one group, so there is nothing to choose from.
        return groups.size == 1
    }

    private fun getGroupName(): String? {
        // A missing fob looks up index -1. The result is null when no group exists at that index.
        return groupsLab
            .get(currentQuariZo()?.groupIndex ?: -1)?.buildGroupName(requireContext())
    }

    /**
     * The fob and the user are both looked up by quariZoIndex, so the user shown is the one at the
     * fob's index.
     */
    private fun currentQuariZo() = keyFobsLab[quariZoIndex]

    /**
     * May be null; callers then fall back to an empty name.
     */
    private fun currentUser() = usersLab[quariZoIndex]
}
