/*
 * Each public method picks a client name, takes a fresh command id and, where needed, serializes
 * its argument with the shared Gson instance. buildMessage then joins these into one JSON object
 * string. The caller gets the string back and does the sending itself. parseCommandId does the
 * reverse and reads the id out of such a string, so a reply or a later dismissal can be matched to
 * its command.
 */
package app.net

import android.util.Log
import app.auth.GsonHolder
import app.auth.JsonUtil
import org.dorbezo.mss.model.DorvoTia
import org.dorbezo.mss.model.CalibrationEntity
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.Group
import org.dorbezo.mss.model.QuariZo
import org.dorbezo.mss.model.Keyboard
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.Reaction
import org.dorbezo.mss.model.Relay
import org.dorbezo.mss.model.Repeater
import org.dorbezo.mss.model.Sensor
import org.dorbezo.mss.model.User
import org.dorbezo.mss.model.RalveVio
import org.dorbezo.mss.model.quarora.PanelBindInfo

/**
 * Builds the JSON command strings that are sent over the panel WebSocket.
 */
object WebSocketCommandBuilder {
    /** The builder itself, for callers that reach it through an instance. */
    val instance: WebSocketCommandBuilder
        @JvmName("instance") get() = this

    /**
     * Shared counter behind every command id; it starts at 0 and is never reset.
     */
    private var sequence = 0L

    /**
     * The text is assembled by hand. client is placed between quotes without escaping, and data is
     * appended verbatim as the value, so callers pass data already in JSON form. Example:
     * restartPanel with id 3 gives {"client":"restartPanel","commandId":3}, and
     * openPanelSession(42) with id 4 gives {"client":"openPanelSession","commandId":4,"data":42}.
     * A null data leaves the data key out.
     */
    private fun buildMessage(client: String, commandId: Long, data: String? = null): String {
        val json = buildString {
            append("""{"client":"$client","commandId":$commandId""")
            if (data != null) {
                append(""","data":""")
                append(data)
            }
            append("}")
        }
        return json
    }

    /**
     * Pre-increment, so the first command gets id 1, the next 2, and so on for the life of the
     * process.
     */
    private fun nextCommandId(): Long {
        sequence += 1
        return sequence
    }

    /* ──────────────────────  Access‑point / Wi‑Fi ───────────────── */

    fun scanWiFiAccessPoints(): String =
        buildMessage("scanWiFiAccessPoints", nextCommandId())

    fun restartPanel(): String =
        buildMessage("restartPanel", nextCommandId())

    /* ──────────────────────  Panel binding  ─────────────────────── */

    fun bindPanel(panelId: Long, countryCode: String, extraData: String?): String =
        buildMessage(
            "bindPanel",
            nextCommandId(),
            GsonHolder.gson.toJson(PanelBindInfo(panelId, countryCode, extraData))
        )

    fun updateDorvoTia(dorvoTia: DorvoTia): String =
        buildMessage("updateDorvoTia", nextCommandId(), GsonHolder.gson.toJson(dorvoTia))

    fun updatePanelFirmware(version: String): String =
        buildMessage("updatePanelFirmware", nextCommandId(), version)

    fun openPanelSession(panelId: Long): String =
        buildMessage("openPanelSession", nextCommandId(), "$panelId")

    fun closePanelSession(): String =
        buildMessage("closePanelSession", nextCommandId())

    /**
     * Passing null omits data entirely, rather than sending a data value of null.
     */
    fun bindPanelDismiss(clientCommandId: Long?): String =
        buildMessage("bindPanelDismiss", nextCommandId(), clientCommandId?.toString())


    /**
     * Checks run in order, so the first matching type wins. An unsupported entity is only logged:
     * the message is still built, with an empty client name, and it still uses up a command id.
     */
    fun <T : Entity> updateEntity(entity: T): String {
        val cmd = when (entity) {
            is Keyboard -> "updateKeyboard"
            is Sensor -> "updateSensor"
            is QuariZo -> "updateQuariZo"
            is Repeater -> "updateRepeater"
            is Relay -> "updateRelay"
            is Group -> "updateGroup"
            is PanelSettings -> "updatePanel"
            is RalveVio -> "updateRalveVio"
            is Reaction -> "updateReaction"
            is DorvoTia -> "updateDorvoTia"
            else -> {
                Log.e("WebSocketCommandBuilder", "Trying to update unsupported entity type!")
                ""
            }
        }

        return buildMessage(cmd, nextCommandId(), GsonHolder.gson.toJson(entity))
    }

    /**
     * Only the entity's index is sent as data. Unlisted types fall through to an empty client name
     * with no log.
     */
    fun removeEntity(entity: Entity): String {
        val cmd = when (entity) {
            is Sensor -> "removeSensor"
            is RalveVio -> "removeRalveVio"
            is User -> "removeUser"
            is Relay -> "removeRelay"
            is Keyboard -> "removeKeyboard"
            is Repeater -> "removeRepeater"
            is Group -> "removeGroup"
            is Reaction -> "removeReaction"
            is QuariZo -> "removeQuariZo"
            else -> ""
        }
        return buildMessage(cmd, nextCommandId(), GsonHolder.gson.toJson(entity.index))
    }

    fun registerStop(): String =
        buildMessage("registerStop", nextCommandId())

    fun registerAnyExtender(): String =
        buildMessage("registerAnyExtender", nextCommandId())

    /**
     * Gson writes the Int as a bare number, for example 3.
     */
    fun registerQuariZo(filledSlots: Int): String =
        buildMessage("registerQuariZo", nextCommandId(), GsonHolder.gson.toJson(filledSlots))

    /**
     * Non-sensor entities throw before nextCommandId runs, so no id is used up.
     */
    fun startSensorCalibration(entity: CalibrationEntity): String {
        return when(entity) {
            is Sensor -> {
                buildMessage("startSensorCalibration", nextCommandId(), GsonHolder.gson.toJson(entity.index))
            }
            else -> throw IllegalArgumentException("No calibration command name found for entity of type ${entity::class.java}")
        }
    }
    fun unbindPanelAndClearSettings(serialNumberLong: String): String =
        buildMessage("unbindPanelAndClearSettings", nextCommandId(), serialNumberLong)

    fun clearPanelSettings(serialNumberLong: String): String =
        buildMessage("clearPanelSettings", nextCommandId(), serialNumberLong)

    fun unbindPanel(serial: String): String =
        buildMessage("unbindPanel", nextCommandId(), serial)

    fun updateUser(user: User): String =
        buildMessage("updateUser", nextCommandId(), GsonHolder.gson.toJson(user))
    fun updateGroup(group: Group): String =
        buildMessage("updateGroup", nextCommandId(), GsonHolder.gson.toJson(group))

    /**
     * Parses a string built above back through CommandConfig. The safe call yields null whenever
     * the parse result is null.
     */
    fun parseCommandId(command: String): Long? = JsonUtil.fromJsonOrNull(command, CommandConfig::class.java)?.commandId
}
