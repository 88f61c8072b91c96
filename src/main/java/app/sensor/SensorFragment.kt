/*
 * Fills the hooks of EditEntityFragment for a Sensor. findEntityByIndex reads it from EntityLabs,
 * and the other overrides supply its icon, colour, state tiles and settings rows, plus the dialogs
 * for edit and activate. When panel settings have not arrived, status is worked out against a
 * default PanelSettings, so the screen still draws.
 */
package app.sensor

import androidx.compose.ui.graphics.Color
import app.adding.EditOperationModeDialog
import app.auth.DeviceIcons
import app.chart.temperature.BatteryChartDialog
import app.chart.temperature.TemperatureChartDialog
import app.editgeneral.ClickableItem
import app.editgeneral.EditEntityFragment
import app.editgeneral.IconInfo
import app.extender.EntityLabs
import app.status.DeviceStatus
import app.status.DeviceStatusEvaluator
import devices.dialogfragment.DeviceTextDialog
import help.HelpLinks
import org.dorbezo.mss.R
import org.dorbezo.mss.getColor
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.Sensor
import org.dorbezo.mss.model.SensorSettingsProvider
import org.dorbezo.mss.model.SettingsProvider

/**
 * Detail screen of a sensor or siren: its state tiles, the SensorSettingsProvider rows and the
 * base class buttons. The flag constructor opens it in registration mode (continue button only).
 */
class SensorFragment : EditEntityFragment<Sensor> {
    /**
     * The no-argument constructor is the one the framework uses when it recreates the fragment.
     */
    constructor() : super()

    constructor(registering: Boolean) : super(registering)

    override fun onEditEntity(entity: Sensor) {
        showDialogInActivity(DeviceTextDialog.newSensorDialog(requireContext(), entity))
    }

    override fun findEntityByIndex(index: Int): Sensor? = EntityLabs.getSensor(index)

    override fun getEntityIcon(entity: Sensor): Int = DeviceIcons.largeDeviceIconRes(entity.type)

    override fun getEntityColor(entity: Sensor): Color {
        // The colour uses statusOf, while the tiles use sensorStatus; both fall back to a default
        // PanelSettings.
        val status = DeviceStatusEvaluator.statusOf(entity, EntityLabs.getPanelSettings() ?: PanelSettings())
        return Color(getColor(DeviceIcons.stateColor(status)))
    }

    /**
     * Tiles in this order: alarm state, temperature, tamper, battery, signal. Temperature and
     * tamper are left out when the sensor reports none; the temperature and battery tiles open
     * their charts.
     */
    override fun getEntityStates(entity: Sensor): List<ClickableItem> {
        val status = DeviceStatusEvaluator.sensorStatus(entity, EntityLabs.getPanelSettings() ?: PanelSettings())
        val alarm = IconInfo(DeviceIcons.sensorAlarmIcon(entity.state, status, entity), tint = null)
        // Null when the sensor reports no temperature, and listOfNotNull then drops the tile. A
        // missing serial opens the chart with -1.
        val temperature = entity.temperature?.let {
            IconInfo(
                R.drawable.ic_temperature_green,
                tint = null,
                value = DeviceStatusEvaluator.temperatureText(requireContext(), it),
                onClick = { showDialogInActivity(TemperatureChartDialog.newInstance(entity.serial ?: -1L)) }
            )
        }
        val tamper = entity.tamper?.let { IconInfo(DeviceIcons.tamperIcon(it, status), tint = null) }
        // Always shown. Its tint depends on state, capacity and status together, and it opens the
        // battery chart with the same -1 fallback.
        val battery = IconInfo(
            DeviceIcons.batteryIconRes(entity.batteryCapacity, entity.deviceType),
            tint = DeviceIcons.batteryColor(entity.batteryState, entity.batteryCapacity, status),
            value = DeviceStatus.getBatteryCapacityText(requireContext(), entity.batteryCapacity),
            onClick = { showDialogInActivity(BatteryChartDialog.newInstance(entity.serial ?: -1L)) }
        )
        // An invalid signal keeps its icon but shows no number.
        val signal = IconInfo(
            DeviceIcons.signalIcon(entity.signal, status),
            tint = null,
            value = if (DeviceStatusEvaluator.isValidValue(entity.signal)) entity.signal.toString() else null
        )
        // This order is the tile order: a sensor with no temperature and no tamper gets three
        // tiles, namely alarm, battery and signal.
        return listOfNotNull(alarm, temperature, tamper, battery, signal)
    }

    override fun activateEntity(entity: Sensor) {
        // The dialog gets the name, whether a trigger test is allowed and whether operationMode
        // already counts as a test value.
        showDialogInActivity(
            EditOperationModeDialog.newInstance(
                entity,
                entity.buildName(requireContext()),
                entity.isTriggerTestAllowed,
                DeviceStatus.isTestValue(entity.operationMode)
            )
        )
    }

    /**
     * Null until the entity is loaded.
     */
    override fun getHardwareVersion(): String? = entityState.value?.deviceType?.getHardwareVersion()

    /**
     * One provider per fragment instance, returned on every call.
     */
    private val settingsProvider: SettingsProvider<Sensor> = SensorSettingsProvider()
    override fun getSettingsProvider(): SettingsProvider<Sensor> = settingsProvider

    override fun onInstructionClick() {
        // Does nothing until the entity is loaded, or when it has no deviceType.
        entityState.value?.deviceType?.let { HelpLinks.openDeviceDoc(requireActivity(), it) }
    }
}
