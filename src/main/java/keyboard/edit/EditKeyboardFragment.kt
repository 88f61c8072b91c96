package keyboard.edit

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.dorbezo.mss.R
import org.dorbezo.mss.model.Keyboard
import org.dorbezo.mss.model.KeyboardSettingsProvider
import org.dorbezo.mss.model.SettingInfo
import org.dorbezo.mss.model.SettingsProvider
import org.dorbezo.mss.getColor
import app.auth.DeviceIcons
import app.auth.DeviceType as DeviceCode
import app.extender.EntityLabs
import app.status.DeviceStatus as BatteryFormatter
import app.status.DeviceStatusEvaluator
import app.theme.ThemeColors
import help.HelpLinks
import devices.dialogfragment.DeviceTextDialog
import devices.dialogfragment.EditDynamicRadioGroupDialogFragment
import devices.dialogfragment.IntegerSettingsDialogData
import devices.dialogfragment.LayoutMode
import app.editgeneral.ClickableItem
import app.editgeneral.EditEntityFragment
import app.editgeneral.EdgePosition
import app.editgeneral.FieldView
import app.editgeneral.IconInfo
import app.chart.temperature.BatteryChartDialog
import org.dorbezo.mss.model.SettingType

/**
 * Fills in the Keyboard-specific hooks of EditEntityFragment: where settings come from, how a
 * keyboard is found by index, its icon, its status colour and status icons, and the Compose body
 * of the edit screen.
 */
class EditKeyboardFragment : EditEntityFragment<Keyboard> {
    constructor() : super()

    /**
     * MainContent reads isRegistering to choose its footer: a continue-registration button during
     * registration, otherwise a delete button.
     */
    constructor(isRegistering: Boolean) : super(isRegistering)

    /**
     * A new KeyboardSettingsProvider is created on every call, so no provider state carries over
     * between calls.
     */
    override fun getSettingsProvider(): SettingsProvider<Keyboard> = KeyboardSettingsProvider()

    /**
     * This is also reached from the name field in MainContent, which wraps the call in
     * runDeviceAction with the same entity.
     */
    override fun onEditEntity(entity: Keyboard) {
        showDialogInActivity(
            DeviceTextDialog.newKeyboardDialog(requireContext(), entity),
        )
    }

    override fun findEntityByIndex(entityIndex: Int) = EntityLabs.getKeyboard(entityIndex)

    /**
     * The large icon depends only on entity.type, so it does not change with the keyboard's
     * status.
     */
    override fun getEntityIcon(entity: Keyboard) = DeviceIcons.largeDeviceIconRes(entity.type)

    /**
     * The colour is built in four steps: compute the status from the entity and the panel
     * settings, map that status to a colour resource, resolve the resource to an int with
     * getColor, then wrap the int in a Compose Color.
     */
    override fun getEntityColor(entity: Keyboard): Color {
        // The !! throws if getPanelSettings returns null, so the panel settings must already be
        // available when this runs. The same holds in getEntityStates.
        val panelSettings = EntityLabs.getPanelSettings()!!
        return Color(
            getColor(
                DeviceIcons.stateColor(
                    DeviceStatusEvaluator
                        .statusOf(
                            entity,
                            panelSettings,
                        ),
                ),
            ),
        )
    }

    /**
     * Returns three icons in a fixed order: tamper, battery, signal. The status is computed once
     * and passed to each icon so that all three reflect the same state.
     */
    override fun getEntityStates(b: Keyboard): List<ClickableItem> {
        val panelSettings = EntityLabs.getPanelSettings()!!
        val state = DeviceStatusEvaluator.statusOf(b, panelSettings)
        // Only the battery entry has a click action. It opens the battery chart, and a null serial
        // is passed to the chart as -1. The signal entry shows a number only when isValidValue
        // accepts the signal; otherwise its value is null.
        return listOf(
            (
                IconInfo(
                    icon = DeviceIcons.tamperIcon(b.tamper, state),
                    tint = null,
                )
            ),
            IconInfo(
                icon = DeviceIcons.batteryIconRes(b.batteryCapacity, b.deviceCode),
                tint = DeviceIcons.batteryColor(b.batteryState, b.batteryCapacity, state),
                value = BatteryFormatter.getBatteryCapacityText(requireContext(), b.batteryCapacity),
                onClick = { showDialogInActivity(BatteryChartDialog.newInstance(b.serial ?: -1)) },
            ),
            IconInfo(
                icon = DeviceIcons.signalIcon(b.signal, state),
                tint = null,
                value = if (DeviceStatusEvaluator.isValidValue(b.signal)) b.signal.toString() else null,
            ),
        )
    }

    fun onEntityUpdated(entity: Keyboard) {}

    /**
     * Keypads are not testable, so the base class never shows the test button that calls this.
     */
    override fun activateEntity(entity: Keyboard) {}

    /**
     * Returns null while entityState holds no keyboard, because of the safe calls.
     */
    override fun getHardwareVersion() = entityState.value?.deviceCode?.getHardwareVersion()

    override fun onInstructionClick() {
        val entity = entityState.value
        // When entityState is empty, the instruction click does nothing.
        if (entity != null) {
            HelpLinks.openDeviceDoc(activity, entity.deviceCode)
        }
    }

    /**
     * Lays out one scrolling list in this order: the status segments, the name field, one row per
     * button option, one row per setting, and finally the footer button. All of it sits over a
     * vertical gradient.
     */
    @Composable
    override fun MainContent(entity: Keyboard) {
        val context = LocalContext.current
        LazyColumn(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(
                        brush =
                            Brush.verticalGradient(
                                listOf(
                                    ThemeColors.colorPearl,
                                    ThemeColors.inversePrimary,
                                ),
                            ),
                    ),
        ) {
            // All four segments share one lazy item, so they scroll as a single block. The
            // connection-lost segment is added only when no signal is present.
            item {
                if (!entity.isSignalPresent) {
                    ConnectionLostSegment()
                }
                ProductInfoSegment(entity = entity)
                StateInfoSegment(entity = entity)
                StaticInfoSegment(entity = entity)
            }

            item {
                // buildName is called only when hasName is true. Otherwise the title falls back to
                // the "none" string resource.
                val name =
                    if (entity.hasName) {
                        entity.buildName(context)
                    } else {
                        stringResource(id = R.string.feature_device_name_none)
                    }
                // The placeholder string is shown only for an unnamed keyboard. A named keyboard
                // gets an empty value.
                val placeholder = if (!entity.hasName) stringResource(id = R.string.feature_panel_user_pin_code_set) else ""
                // The name field gets a bottom divider only when setting rows follow it.
                val setOfPositions =
                    if (settingsList.isNotEmpty()) {
                        setOf(
                            EdgePosition.Bottom,
                        )
                    } else {
                        emptySet<EdgePosition>()
                    }
                val color =
                    if (entity.hasName) {
                        ThemeColors.colorLemon
                    } else {
                        ThemeColors.secondaryContainer
                    }
                FieldView(
                    onClick = { runDeviceAction({ onEditEntity(entity) }, entity) },
                    title = name,
                    value = placeholder,
                    titleColor = color,
                    edges = setOfPositions,
                )
            }

            items(
                buttonOptions.size,
            ) { index: Int ->
                val item = buttonOptions[index]

                val setOfPositions = mutableSetOf<EdgePosition>()
                if (index < settingsList.size - 1) {
                    setOfPositions.add(EdgePosition.Bottom)
                }
                // A row is shown when its pair has a text id, or when the keyboard has a
                // customButtonAction. The group-select row also requires a KeypadG4. For example,
                // the cloud pair with -1 is hidden when customButtonAction is null and becomes the
                // custom-action row once it is set. The group-select pair is hidden on any other
                // device code.
                if ((item.second != -1 || entity.customButtonAction != null) &&
                    (item.first != R.drawable.ic_device_button_group_select ||
                        entity.deviceCode == DeviceCode.KeypadG4)
                ) {
                    // Every button row that is shown draws a bottom divider, whatever its index.
                    ButtonView(icon = item.first, text = item.second, positions = setOf(EdgePosition.Bottom))
                }
            }

            // There is one lazy item per setting, including settings whose visibility check later
            // hides them.
            items(
                settingsList.size,
            ) { index: Int ->
                val item = settingsList[index]

                val setOfPositions = mutableSetOf<EdgePosition>()
                // Each setting row except the last gets a bottom divider. With three settings,
                // indices 0 and 1 get one and index 2 does not.
                if (index < settingsList.size - 1) {
                    setOfPositions.add(EdgePosition.Bottom)
                }
                // When a setting is not visible for this entity, its item emits nothing.
                if (item.getVisibility(entity)) {
                    val text = item.title
                    // A null localized value is shown as an empty string.
                    val info = item.getLocalizedValue(entity) ?: ""
                    // A setting's own colour resource takes priority. colorDusk is used only when
                    // valueColor is null.
                    val color =
                        item.valueColor?.let { Color(getColor(it)) }
                            ?: ThemeColors.colorDusk
                    // Settings of type Special show the violet settings icon. Every other type
                    // shows the edit icon.
                    val icon =
                        if (item.type == SettingType.Special) {
                            R.drawable.ic_settings_violet
                        } else {
                            R.drawable.ic_edit_icon
                        }
                    // Rows that cannot be edited are drawn at half opacity. Editability is checked
                    // again when the row is clicked, so a dimmed row never opens its dialog.
                    FieldView(
                        modifier =
                            Modifier.alpha(
                                if (item.isCurrentlyEditable(entity)) 1f else 0.5f,
                            ),
                        onClick = {
                            if (item.isCurrentlyEditable(entity)) {
                                openSettingDialog(entity, item)
                            }
                        },
                        title = text,
                        value = info,
                        valueColor = color,
                        icon = icon,
                        edges = setOfPositions,
                    )
                }
            }

            // The spacer separates the footer from the last row.
            item {
                Spacer(modifier = Modifier.height(16.dp))
                if (!isRegistering) {
                    DeleteButton(entity)
                } else {
                    ContinueRegistrationButton()
                }
            }
        }
    }

    /**
     * A text of -1 marks the custom-action row. That row is clickable, shows the current action as
     * its label, uses the dusk colour, and ends with an edit icon. Every other text id gives a
     * static row with a lemon-coloured label.
     */
    @Composable
    private fun ButtonView(
        modifier: Modifier = Modifier,
        icon: Int,
        text: Int,
        positions: Set<EdgePosition> = emptySet(),
    ) {
        val context = LocalContext.current
        // Only the custom-action row (text == -1) gets a click handler.
        val modifierWithClick =
            if (text != -1) {
                modifier
            } else {
                modifier
                    .clickable {
                        // The dialog offers two values: 0 for no action and 1 for alarm.
                        // currentValue is -1 when there is no entity or no customButtonAction.
                        // fieldName is taken from the property reference, so it follows any rename
                        // of customButtonAction. When entityState is empty, a Keyboard(-1) is
                        // passed as the entity.
                        val dialog =
                            EditDynamicRadioGroupDialogFragment
                                .create(
                                    IntegerSettingsDialogData(
                                        title =
                                            context.getString(
                                                R.string.feature_custom_button_action_header,
                                            ),
                                        items =
                                            listOf(
                                                0 to
                                                    SettingInfo(
                                                        localizedName =
                                                            requireContext().getString(
                                                                R.string.feature_custom_button_action_state_none,
                                                            ),
                                                    ),
                                                1 to
                                                    SettingInfo(
                                                        localizedName =
                                                            requireContext().getString(
                                                                R.string.feature_custom_button_action_state_alarm,
                                                            ),
                                                    ),
                                            ),
                                        currentValue = entityState.value?.customButtonAction ?: -1,
                                        fieldName =
                                            Keyboard::customButtonAction.name,
                                        entity =
                                            entityState.value
                                                ?: Keyboard(
                                                    -1,
                                                ),
                                        contentSizeType = LayoutMode.WrapContent,
                                    ),
                                )
                        showDialogInActivity(
                            dialog,
                        )
                    }
            }
        // The background is applied before the width modifiers, and the whole row, dividers
        // included, sits on colorMist.
        Column(
            modifier =
                modifierWithClick
                    .background(color = ThemeColors.colorMist)
                    .wrapContentWidth()
                    .fillMaxWidth(),
        ) {
            // Only callers that include Top get a divider above the row. The calls in this class
            // pass Bottom only.
            if (positions.contains(EdgePosition.Top)) {
                Divider(modifier = Modifier.padding(horizontal = 16.dp))
            }
            Row(
                modifier = Modifier.fillMaxWidth().wrapContentWidth().padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The cloud sign-in row pulses its icon. Alpha goes from 0.2 to 1 over 500 ms and
                // back again, repeating for as long as the row is composed.
                if (text == R.string.features_keypad_button_cloud_sign_in) {
                    val infiniteTransition =
                        rememberInfiniteTransition()
                    val alpha by
                        infiniteTransition.animateFloat(
                            initialValue = 0.2f,
                            targetValue = 1f,
                            animationSpec =
                                infiniteRepeatable(
                                    animation = tween(500),
                                    repeatMode = RepeatMode.Reverse,
                                ),
                        )
                    Icon(
                        painter = painterResource(icon),
                        contentDescription = "",
                        tint = ThemeColors.colorLemon,
                        modifier =
                            Modifier
                                .size(20.dp)
                                .alpha(alpha),
                    )
                } else {
                    Icon(
                        painter = painterResource(icon),
                        contentDescription = "",
                        tint = ThemeColors.colorLemon,
                        modifier = Modifier.size(20.dp),
                    )
                }
                // This spacer keeps 16 dp between the icon and the label.
                Spacer(modifier = Modifier.width(16.dp))
                // The custom-action row shows the current choice. It shows "none" only when
                // isNoCustomAction is true. A null entityState falls through to the "alarm"
                // label.
                val resolvedText =
                    if (text != -1) {
                        text
                    } else if (entityState.value?.isNoCustomAction == true) {
                        R.string.feature_custom_button_action_state_none
                    } else {
                        R.string.feature_custom_button_action_state_alarm
                    }
                // The weight makes the label fill the width left in the row, and TextAlign.End
                // pushes the text to the right edge.
                Text(
                    stringResource(id = resolvedText),
                    modifier = Modifier.weight(1f),
                    color =
                        if (text != -1) {
                            ThemeColors.colorLemon
                        } else {
                            ThemeColors.colorDusk
                        },
                    fontSize = 16.sp,
                    textAlign = TextAlign.End,
                )
                // The trailing edit icon appears only on the custom-action row.
                if (text == -1) {
                    Spacer(modifier = Modifier.width(16.dp))
                    Icon(
                        painter =
                            painterResource(
                                id = R.drawable.ic_edit_icon,
                            ),
                        contentDescription = "",
                        tint = ThemeColors.colorDusk,
                        modifier = Modifier.size(20.dp),
                    )
                }
            }
            // The bottom divider sits in a nested column below the row, inside the same mist
            // background.
            if (positions.isNotEmpty()) {
                Column(modifier = Modifier.fillMaxSize()) {
                    if (positions.contains(EdgePosition.Bottom)) {
                        Divider(modifier = Modifier.padding(horizontal = 16.dp))
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Pairs of drawable and string id, shown in list order. A string id of -1 marks the
         * custom-action row. The cloud drawable appears twice: once as the custom-action row and
         * once as the cloud sign-in row.
         */
        private val buttonOptions =
            listOf(
                R.drawable.ic_device_button_arm to R.string.feature_quarizo_base_mode_states_arm_away,
                R.drawable.ic_device_button_disarm to R.string.feature_quarizo_base_mode_states_disarm,
                R.drawable.ic_device_button_arm_stay to R.string.feature_quarizo_base_mode_states_arm_stay,
                R.drawable.ic_device_button_cloud to -1,
                R.drawable.ic_device_button_cloud to R.string.features_keypad_button_cloud_sign_in,
                R.drawable.ic_device_button_group_select to R.string.feature_reaction_template_group_select_item,
            )
    }
}
