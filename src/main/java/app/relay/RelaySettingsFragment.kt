/*
 * Supplies the relay-specific parts of an entity edit screen. The base EditEntityFragment calls
 * these overrides to find a Relay by index, choose its icon and status colour, build its row of
 * state badges, and open the rename, operation-mode and help actions. Both the colour and the
 * badges evaluate status against the panel settings from EntityLabs, which must be non-null or the
 * !! throws.
 */
package app.relay

import androidx.compose.ui.graphics.Color
import app.adding.EditOperationModeDialog
import app.auth.DeviceIcons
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
import org.dorbezo.mss.model.Relay
import org.dorbezo.mss.model.RelaySettingsProvider
import org.dorbezo.mss.model.SettingsProvider

class RelaySettingsFragment : EditEntityFragment<Relay> {
    constructor() : super()

    constructor(flag: Boolean) : super(flag)

    override fun onEditEntity(entity: Relay) {
        showDialogInActivity(DeviceTextDialog.newRelayDialog(requireContext(), entity))
    }

    override fun findEntityByIndex(index: Int): Relay? = EntityLabs.getRelay(index)

    override fun getEntityIcon(entity: Relay): Int {
        return DeviceIcons.largeDeviceIconRes(entity.type)
    }

    override fun getEntityColor(entity: Relay): Color {
        val status = DeviceStatusEvaluator.statusOf(entity, EntityLabs.getPanelSettings()!!)
        return Color(getColor(DeviceIcons.stateColor(status)))
    }

    override fun getEntityStates(entity: Relay): List<ClickableItem> {
        val list = arrayListOf<ClickableItem>()

        val r = entity
        // Badges take their status from relayStatus, while the header colour from getEntityColor
        // uses statusOf.
        val status = DeviceStatusEvaluator.relayStatus(r, EntityLabs.getPanelSettings()!!)
        val g1 = IconInfo(DeviceIcons.relayIconFor(r), DeviceIcons.stateColorLong(status))
        // The signal badge carries text only when isValidValue accepts the reading; otherwise its
        // value is null.
        val g4 = IconInfo(DeviceIcons.signalIcon(r.signal, status), tint = null, value = if (DeviceStatusEvaluator.isValidValue(r.signal)) r.signal.toString() else null)
        // Power, voltage and energy badges exist only for non-null readings, and each calls
        // getEntityColor, so status is evaluated again for every badge.
        val g6 =
            r.currentPower?.let {
                IconInfo(R.drawable.ic_relay_power, tint = getEntityColor(entity), value = "${it.toInt()} W")
            }
        val g7 =
            r.currentVoltage?.let {
                // The reading is truncated and then integer-divided by 100, so 23050 shows as "230
                // V".
                IconInfo(R.drawable.ic_voltage, tint = getEntityColor(entity), value = "${it.toInt() / 100} V")
            }
        val g3 =
            r.energyConsumption?.let {
                IconInfo(R.drawable.ic_energy_consumption, tint = getEntityColor(entity), value = "${it.toInt()} Wh")
            }

        // listOfNotNull drops absent badges and fixes the display order: power, relay, voltage,
        // signal, energy.
        list += listOfNotNull(g6, g1, g7, g4, g3)
        return list
    }

    override fun activateEntity(entity: Relay) {
        // The last argument tells the dialog whether the current operationMode is a test value.
        showDialogInActivity(EditOperationModeDialog.newInstance(entity, entity.buildName(requireContext()), false, DeviceStatus.isTestValue(entity.operationMode)))
    }

    private val version = "1.0"
    override fun getHardwareVersion(): String = version

    private val settingsProvider: SettingsProvider<Relay> = RelaySettingsProvider()
    override fun getSettingsProvider(): SettingsProvider<Relay> = settingsProvider

    override fun onInstructionClick() {
        // Does nothing while no state or device type is loaded.
        entityState.value?.deviceType?.let { HelpLinks.openDeviceDoc(requireActivity(), it) }
    }
}
