/*
 * Supplies the repeater-specific parts of an EditEntityFragment screen: lookup by index, icon,
 * status color, state icons, dialogs and help. Status color and state icons both compute an alarm
 * level from the repeater and the panel settings, then pass it to DeviceIcons to choose resources.
 * Hardware version and help read the current entity from entityState, so both return or open
 * nothing until it holds a value.
 */
package app.repeater2

import androidx.compose.ui.graphics.Color
import app.adding.EditOperationModeDialog
import app.auth.DeviceIcons
import app.chart.temperature.BatteryChartDialog
import app.editgeneral.ClickableItem
import app.editgeneral.EditEntityFragment
import app.editgeneral.IconInfo
import app.extender.EntityLabs
import help.HelpLinks
import app.status.DeviceStatus
import app.status.DeviceStatusEvaluator
import devices.dialogfragment.DeviceTextDialog
import org.dorbezo.mss.getColor
import org.dorbezo.mss.model.Repeater
import org.dorbezo.mss.model.RepeaterSettingsProvider
import org.dorbezo.mss.model.SettingsProvider

class RepeaterListFragment : EditEntityFragment<Repeater> {

    constructor() : super()

    constructor(isRegistering: Boolean) : super(isRegistering)

    override fun onEditEntity(entity: Repeater) {
        showDialogInActivity(DeviceTextDialog.newRepeaterDialog(requireContext(), entity))
    }

    override fun findEntityByIndex(index: Int) = EntityLabs.getRepeater(index);

    override fun getEntityIcon(entity: Repeater): Int {
        val icon = DeviceIcons.largeDeviceIconRes(entity.type)
        return icon
    }

    override fun getEntityColor(entity: Repeater): Color {
        val panelSettings = EntityLabs.getPanelSettings()
        // Throws if panel settings are not loaded yet; getEntityStates has the same requirement.
        val alarmLevel = DeviceStatusEvaluator.statusOf(entity, panelSettings!!);
        return Color(getColor(DeviceIcons.stateColor(alarmLevel)))
    }

    override fun getEntityStates(entity: Repeater): List<ClickableItem> {
        // The element type is nullable, so filterNotNull at the end produces the required non-null
        // list.
        val states: MutableList<ClickableItem?> = ArrayList()

        val panelSettings = EntityLabs.getPanelSettings()
        val alarmLevel = DeviceStatusEvaluator.statusOf(entity, panelSettings!!);

        val power: Int? = entity.power
        // Power and tamper icons appear only when the repeater reports those values, while battery
        // and signal are always added, so the list holds two to four items in this order.
        if (power != null) {
            val powerRes = DeviceIcons.powerIconRes(power.toInt(), alarmLevel);
            states.add(IconInfo(icon = powerRes, tint = null))
        }
        val deviceStateTamper: Int? = entity.tamper
        if (deviceStateTamper != null) {
            val tamperRes = DeviceIcons.tamperIcon(deviceStateTamper.toInt(), alarmLevel);
            states.add(IconInfo(icon = tamperRes, tint = null))
        }

        val batteryIcon = DeviceIcons.batteryIconRes(entity.batteryCapacity, entity.deviceType);
        val batteryState = DeviceIcons.batteryColor(entity.batteryState, entity.batteryCapacity, alarmLevel);
        val chargingText = DeviceStatus.getBatteryCapacityText(requireContext(),entity.batteryCapacity)
        // Tapping the battery icon opens its chart; a repeater without a serial is passed as -1.
        states.add(IconInfo(icon = batteryIcon, tint = batteryState, value = chargingText ,onClick = {
            showDialogInActivity(BatteryChartDialog.newInstance(entity.serial ?:  -1))
        }))

        // The signal icon is always shown, but its number appears only when DeviceStatusEvaluator
        // accepts it as valid.
        states.add(IconInfo(icon = DeviceIcons.signalIcon(entity.signal, alarmLevel), tint = null, value = if(DeviceStatusEvaluator.isValidValue(entity.signal)) entity.signal.toString() else null  ))

        return states.filterNotNull()
    }

    override fun activateEntity(entity: Repeater) {
        // Opens the operation mode dialog for this repeater and tells it whether the current mode
        // is a test value.
        showDialogInActivity(
            EditOperationModeDialog.newInstance(
                entity,
                entity.buildName(requireContext()),
                false,
                DeviceStatus.isTestValue(entity.operationMode)
            )
        )
    }

    override fun getHardwareVersion(): String? {
        // Null when no entity state is loaded or the state has no device type.
        val settings = entityState.value;
        return settings?.deviceType?.getHardwareVersion()
    }

    override fun getSettingsProvider(): SettingsProvider<Repeater> {
        return RepeaterSettingsProvider();
    }

    override fun onInstructionClick() {
        val settings = entityState.value;
        // Does nothing while the state or its device type is null.
        settings?.deviceType?.let {
            HelpLinks.openDeviceDoc(activity, it);
        }
    }
}
