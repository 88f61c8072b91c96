/*
 * Fills one device row of a RecyclerView list: the companion has one binder for each entity kind
 * (keyboard, relay, repeater, sensor, RalveVio), and all of them write into the same views of the
 * item_sensor layout. Each binder first gets an alarm level for the entity from
 * DeviceStatusEvaluator. It passes the panel settings from EntityLabs, or a default PanelSettings
 * when there are none, and that level picks the color or variant of every icon. Views a kind does
 * not use are hidden explicitly, because a holder is reused for other devices and kinds and keeps
 * what the previous binding set. The state line comes from a private status function that returns
 * a string resource with a color resource, or null to clear it. Each binder ends by installing a
 * click listener that hands the bound entity to the caller's callback.
 */
package app.binding2

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.auth.DeviceIcons
import app.auth.DeviceType
import app.extender.EntityLabs
import app.status.AlarmLevel
import app.status.DeviceStatus
import app.status.DeviceStatusEvaluator
import org.dorbezo.mss.R
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.Keyboard
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.Relay
import org.dorbezo.mss.model.Repeater
import org.dorbezo.mss.model.Sensor
import org.dorbezo.mss.model.RalveVio
import org.dorbezo.mss.setTextColorRes

/**
 * Looks up each child view once by id when the holder is created, so the companion binders can
 * write to the fields on every bind without searching the view tree again.
 */
class DeviceViewHolder(view: View) : RecyclerView.ViewHolder(view) {

  val deviceIcon: ImageView = view.findViewById(R.id.sensorsDeviceIcon)
  val batteryIcon: ImageView = view.findViewById(R.id.sensorsDeviceBattery)
  /**
   * Besides the relay state, bindSensor puts the camera icon in this view when a PIR camera cannot
   * take a photo.
   */
  val relayStateIcon: ImageView = view.findViewById(R.id.relaysRelayState)
  val batteryText: TextView = view.findViewById(R.id.tvSensorBattery)
  /**
   * Only bindSensor can make this icon visible; every other binder sets it to GONE.
   */
  val alarmedIcon: ImageView = view.findViewById(R.id.sensorsDeviceAlarmed)
  /**
   * Carries the tamper icon whenever the bound device reports a tamper value.
   */
  val openedIcon: ImageView = view.findViewById(R.id.sensorsDeviceOpened)
  val bypassedIcon: ImageView = view.findViewById(R.id.ivSensorBypassed)
  val placeText: TextView = view.findViewById(R.id.sensorsInfoPlace)
  val typeText: TextView = view.findViewById(R.id.sensorType)
  val stateText: TextView = view.findViewById(R.id.sensorState)
  val signalLevelText: TextView = view.findViewById(R.id.sensorSignalLevel)
  val signalIcon: ImageView = view.findViewById(R.id.sensorSignalIcon)
  val temperatureIcon: ImageView = view.findViewById(R.id.ivSensorTemperature)
  val powerIcon: ImageView = view.findViewById(R.id.ivSensorPower)
  val temperatureText: TextView = view.findViewById(R.id.tvSensorTemperature)
  val firmwareProgress: ProgressBar = view.findViewById(R.id.pbFirmwareUpdate)

  val statesLayout: ConstraintLayout = view.findViewById(R.id.clStates)

  companion object {
    // The layout the adapter should inflate for this holder. Every id looked up above must exist
    // in it: a null result from findViewById assigned to these non-null properties makes
    // construction throw a NullPointerException.
    val layoutId = R.layout.item_sensor

    // Shows a keyboard's name, title, battery, tamper and signal, with icons chosen by its alarm
    // level, and the state text from keyboardStatus. Relay, bypass, power, alarm and temperature
    // views are hidden.
    fun bindKeyboard(sensorViewHolder: DeviceViewHolder, keyboard: Keyboard, actionOnItemTap: Function1<Entity, Unit>) {
      val context = sensorViewHolder.itemView.context
      // keyboardStatus computes this level again from the same inputs for the state text, so both
      // agree as long as the panel settings do not change in between.
      val alarmLevel = DeviceStatusEvaluator.keyboardStatus(keyboard, EntityLabs.getPanelSettings() ?: PanelSettings())

      val place = sensorViewHolder.placeText
      // A null or blank name shows the no-name placeholder in orange; the white color in the other
      // branch undoes that orange when the row is recycled.
      if (keyboard.name.isNullOrBlank()) {
        place.setText(R.string.feature_device_name_none)
        place.setTextColorRes(R.color.orange)
      } else {
        place.text = keyboard.name
        place.setTextColorRes(R.color.white)
      }

      val type = sensorViewHolder.typeText
      // The title is derived from the type and index only, not from the user-given name shown
      // above it.
      type.text = DeviceStatusEvaluator.deviceTitle(context, keyboard.type, keyboard.index)

      sensorViewHolder.deviceIcon.setImageDrawable(DeviceIcons.smallDeviceIconByState(context, keyboard.type, alarmLevel))
      sensorViewHolder.batteryIcon.setImageDrawable(
        DeviceIcons.batteryIconFor(
          context,
          keyboard.batteryState,
          keyboard.batteryCapacity,
          alarmLevel
        )
      )

      sensorViewHolder.batteryText.text = DeviceStatus.getBatteryCapacityText(context, keyboard.batteryCapacity)
      sensorViewHolder.batteryIcon.visibility = View.VISIBLE
      sensorViewHolder.batteryText.visibility = View.VISIBLE
      sensorViewHolder.relayStateIcon.visibility = View.GONE
      sensorViewHolder.bypassedIcon.visibility = View.GONE
      sensorViewHolder.powerIcon.visibility = View.GONE
      // Without a tamper value the opened icon keeps its image and is hidden.
      sensorViewHolder.openedIcon.visibility = if (keyboard.tamper != null) View.VISIBLE else View.GONE
      keyboard.tamper?.toInt()?.let {
        sensorViewHolder.openedIcon.setImageResource(DeviceIcons.tamperIcon(it, alarmLevel))
      }
      sensorViewHolder.alarmedIcon.visibility = View.GONE
      // The number is shown only when isValidValue accepts the reading, but the signal icon below
      // is set in both cases, so an invalid reading still gets whatever icon signalIcon picks for
      // it.
      if (DeviceStatusEvaluator.isValidValue(keyboard.signal)) {
        sensorViewHolder.signalLevelText.visibility = View.VISIBLE
        sensorViewHolder.signalLevelText.text = keyboard.signal.toString()
      } else {
        sensorViewHolder.signalLevelText.visibility = View.GONE
      }
      sensorViewHolder.signalIcon.setImageResource(DeviceIcons.signalIcon(keyboard.signal, alarmLevel))

      // The pair is destructured into a text resource and a color resource. On null the text is
      // cleared and the color is left as it was, which an empty text does not show.
      keyboardStatus(keyboard)?.let { (resourceId, colorId) ->
        sensorViewHolder.stateText.setText(resourceId)
        sensorViewHolder.stateText.setTextColorRes(colorId)
      } ?: run {
        sensorViewHolder.stateText.text = ""
      }
      // Temperature is shown only for sensors, so it is hidden here to clear any value a recycled
      // sensor row left behind.
      sensorViewHolder.temperatureIcon.visibility = View.GONE
      sensorViewHolder.temperatureText.visibility = View.GONE

      // setOnClickListener replaces any earlier listener, so a recycled row always reports the
      // entity bound last.
      sensorViewHolder.itemView.setOnClickListener {
        actionOnItemTap(keyboard)
      }
    }

    // Shows a relay's name, title, signal and relay state icon with the state text from
    // relayStatus. Battery, tamper, alarm, bypass, power and temperature views are hidden.
    fun bindRelay(viewHolder: DeviceViewHolder, relay: Relay, actionOnItemTap: Function1<Entity, Unit>) {
      val context = viewHolder.itemView.context
      val alarmLevel = DeviceStatusEvaluator.relayStatus(relay, EntityLabs.getPanelSettings() ?: PanelSettings())

      val place = viewHolder.placeText
      if (relay.name.isNullOrBlank()) {
        place.setText(R.string.feature_device_name_none)
        place.setTextColorRes(R.color.orange)
      } else {
        place.text = relay.name
        place.setTextColorRes(R.color.white)
      }

      val type = viewHolder.typeText
      type.text = DeviceStatusEvaluator.deviceTitle(context, relay.type, relay.index)

      viewHolder.deviceIcon.setImageDrawable(DeviceIcons.smallDeviceIconByState(context, relay.type, alarmLevel))

      viewHolder.batteryIcon.visibility = View.GONE
      viewHolder.batteryText.visibility = View.GONE
      viewHolder.openedIcon.visibility = View.GONE
      viewHolder.alarmedIcon.visibility = View.GONE
      viewHolder.relayStateIcon.visibility = View.VISIBLE
      // The relay state icon is the relay's only extra indicator, and it is tinted by the same
      // alarm level as the device icon.
      viewHolder.relayStateIcon.setImageDrawable(DeviceIcons.relayStateIcon(context, relay.relayState, alarmLevel))
      viewHolder.bypassedIcon.visibility = View.GONE
      viewHolder.powerIcon.visibility = View.GONE

      if (DeviceStatusEvaluator.isValidValue(relay.signal)) {
        viewHolder.signalLevelText.visibility = View.VISIBLE
        viewHolder.signalLevelText.text = relay.signal.toString()
      } else {
        viewHolder.signalLevelText.visibility = View.GONE
      }
      viewHolder.signalIcon.setImageResource(DeviceIcons.signalIcon(relay.signal, alarmLevel))
      // relayStatus reports only signal faults, so a relay with a healthy signal always gets an
      // empty state text.
      relayStatus(relay)?.let { (resourceId, colorId) ->
        viewHolder.stateText.setText(resourceId)
        viewHolder.stateText.setTextColorRes(colorId)
      } ?: kotlin.run() {
        viewHolder.stateText.text = ""
      }
      viewHolder.temperatureIcon.visibility = View.GONE
      viewHolder.temperatureText.visibility = View.GONE

      viewHolder.itemView.setOnClickListener {
        actionOnItemTap(relay)
      }
    }

    // Binds a repeater much like a keyboard: battery, tamper and signal are shown, relay, bypass,
    // power, alarm and temperature views are hidden, and the state text comes from repeaterStatus.
    fun bindRepeater(viewHolder: DeviceViewHolder, repeater: Repeater, actionOnItemTap: Function1<Entity, Unit>) {
      val context = viewHolder.itemView.context
      val alarmLevel = DeviceStatusEvaluator.repeaterStatus(repeater, EntityLabs.getPanelSettings() ?: PanelSettings())

      val place = viewHolder.placeText
      if (repeater.name.isNullOrBlank()) {
        place.setText(R.string.feature_device_name_none)
        place.setTextColorRes(R.color.orange)
      } else {
        place.text = repeater.name
        place.setTextColorRes(R.color.white)
      }

      val type = viewHolder.typeText
      type.text = DeviceStatusEvaluator.deviceTitle(context, repeater.type, repeater.index)

      viewHolder.deviceIcon.setImageDrawable(DeviceIcons.smallDeviceIconByState(context, repeater.type, alarmLevel))
      // Unlike the keyboard call, this one also passes the device type, so batteryIconFor can
      // choose an icon by kind of repeater.
      viewHolder.batteryIcon.setImageDrawable(
        DeviceIcons.batteryIconFor(
          context,
          repeater.batteryState,
          repeater.batteryCapacity,
          alarmLevel,
          repeater.deviceType
        )
      )

      viewHolder.batteryText.text = DeviceStatus.getBatteryCapacityText(context, repeater.batteryCapacity)
      viewHolder.batteryIcon.visibility = View.VISIBLE
      viewHolder.batteryText.visibility = View.VISIBLE
      viewHolder.relayStateIcon.visibility = View.GONE
      viewHolder.bypassedIcon.visibility = View.GONE
      viewHolder.powerIcon.visibility = View.GONE
      viewHolder.openedIcon.visibility = if (repeater.tamper != null) View.VISIBLE else View.GONE
      repeater.tamper?.toInt()?.let {
        viewHolder.openedIcon.setImageResource(DeviceIcons.tamperIcon(it, alarmLevel))
      }
      viewHolder.alarmedIcon.visibility = View.GONE
      if (DeviceStatusEvaluator.isValidValue(repeater.signal)) {
        viewHolder.signalLevelText.visibility = View.VISIBLE
        viewHolder.signalLevelText.text = repeater.signal.toString()
      } else {
        viewHolder.signalLevelText.visibility = View.GONE
      }
      viewHolder.signalIcon.setImageResource(DeviceIcons.signalIcon(repeater.signal, alarmLevel))

      repeaterStatus(repeater)?.let { (resourceId, colorId) ->
        viewHolder.stateText.setText(resourceId)
        viewHolder.stateText.setTextColorRes(colorId)
      } ?: kotlin.run() {
        viewHolder.stateText.text = ""
      }
      viewHolder.temperatureIcon.visibility = View.GONE
      viewHolder.temperatureText.visibility = View.GONE

      viewHolder.itemView.setOnClickListener {
        actionOnItemTap(repeater)
      }
    }

    // The sensor binder is the only one that can show power, bypass, alarm, camera and temperature
    // indicators. Each is shown only when the sensor reports the matching value or flag.
    fun bindSensor(sensorViewHolder: DeviceViewHolder, sensor: Sensor, actionOnItemTap: Function1<Entity, Unit>) {
      val context = sensorViewHolder.itemView.context

      val place = sensorViewHolder.placeText
      if (sensor.name.isNullOrBlank()) {
        place.setText(R.string.feature_device_name_none)
        place.setTextColorRes(R.color.orange)
      } else {
        place.text = sensor.name
        place.setTextColorRes(R.color.white)
      }

      // Missing panel settings fall back to a default PanelSettings, as in the other binders.
      val panelSettings = EntityLabs.getPanelSettings() ?: PanelSettings()
      val alarmLevel = DeviceStatusEvaluator.sensorStatus(sensor, panelSettings)
      // The power image is set even when power is null; the visibility line after it then hides
      // the view in that case.
      sensorViewHolder.powerIcon.setImageDrawable(
        DeviceIcons.powerIcon(
          context,
          sensor.power,
          sensor.isExternalPowerMonitored,
          alarmLevel
        )
      )
      sensorViewHolder.powerIcon.visibility = if (sensor.power == null) View.GONE else View.VISIBLE

      sensorViewHolder.deviceIcon.setImageDrawable(DeviceIcons.smallDeviceIconByState(context, sensor.type, alarmLevel))
      sensorViewHolder.bypassedIcon.visibility = if (sensor.isBypassed) View.VISIBLE else View.GONE
      sensorViewHolder.batteryIcon.visibility = View.VISIBLE
      sensorViewHolder.batteryText.visibility = View.VISIBLE
      sensorViewHolder.batteryIcon.setImageDrawable(
        DeviceIcons.batteryIconFor(
          context,
          sensor.batteryState,
          sensor.batteryCapacity,
          alarmLevel,
          sensor.deviceType
        )
      )
      // With a null capacity the text is empty while the battery icon stays visible, unlike the
      // other binders, which pass the capacity straight to getBatteryCapacityText.
      sensorViewHolder.batteryText.text = sensor.batteryCapacity?.let {
        DeviceStatus.getBatteryCapacityText(context, it)
      } ?: ""

      // The alarm icon is handled only for a non-null state. Its Int value is passed to
      // sensorAlarmIcon together with the alarm level and the sensor.
      sensor.state?.toInt()?.let {
        // Both conditions are needed: a water sensor with the busy flag set gets turnedIcon
        // instead of the usual alarm icon.
        val isSmallWaterSensor = DeviceStatusEvaluator.isBusyFlag(sensor.state) && sensor.deviceType == DeviceType.Water
        if (isSmallWaterSensor) {
          sensorViewHolder.alarmedIcon.setImageDrawable(DeviceIcons.turnedIcon(context, sensor))
        } else {
          sensorViewHolder.alarmedIcon.setImageResource(DeviceIcons.sensorAlarmIcon(it, alarmLevel, sensor))
        }
        // Shown on an alarm problem, otherwise only for a busy water sensor that is not an outdoor siren
        val deviceIconNeedsToShow = if (DeviceIcons.hasAlarmProblem(sensor.state)) {
          true
        } else {
          isSmallWaterSensor && sensor.deviceType != DeviceType.SirenOutdoor
        }
        sensorViewHolder.alarmedIcon.visibility = if (deviceIconNeedsToShow) View.VISIBLE else View.GONE
      }

      // A PIR camera that cannot take a photo reuses the relay state slot for a camera icon; every
      // other sensor has the slot hidden, whatever its device type.
      if (sensor.isPirCamCanNotTakePhoto) {
        sensorViewHolder.relayStateIcon.visibility = View.VISIBLE
        sensorViewHolder.relayStateIcon.setImageDrawable(DeviceIcons.cameraIcon(context, alarmLevel))

      } else if (sensor.deviceType != DeviceType.SirenOutdoor) {
        sensorViewHolder.relayStateIcon.visibility = View.GONE
      } else {
        sensorViewHolder.relayStateIcon.visibility = View.GONE
      }
      // The tamper image is set inside the branch, before VISIBLE is returned, so the image is
      // only replaced when isPresent accepts the tamper value.
      sensorViewHolder.openedIcon.visibility =
        if (DeviceStatus.isPresent(sensor.tamper)) {
          sensorViewHolder.openedIcon.setImageResource(DeviceIcons.tamperIcon(sensor.tamper, alarmLevel))
          View.VISIBLE
        } else {
          View.GONE
        }

      val type = sensorViewHolder.typeText
      type.text = DeviceStatusEvaluator.deviceTitle(context, sensor.type, sensor.index)

      sensorViewHolder.signalIcon.setImageResource(DeviceIcons.signalIcon(sensor.signal, alarmLevel))
      if (DeviceStatusEvaluator.isValidValue(sensor.signal)) {
        sensorViewHolder.signalLevelText.visibility = View.VISIBLE
        sensorViewHolder.signalLevelText.text = sensor.signal.toString()
      } else {
        sensorViewHolder.signalLevelText.visibility = View.GONE
      }

      // The state text and its color come from sensorStatus, by way of bindSensorState.
      bindSensorState(sensor, sensorViewHolder)

      // A non-null temperature shows both the formatted text and an icon chosen by value and alarm
      // level; a null value hides both views.
      sensor.temperature?.let { value ->
        sensorViewHolder.temperatureIcon.visibility = View.VISIBLE
        sensorViewHolder.temperatureText.visibility = View.VISIBLE
        sensorViewHolder.temperatureText.text = DeviceStatusEvaluator.temperatureText(context, value)
        sensorViewHolder.temperatureIcon.setImageDrawable(DeviceIcons.temperatureIcon(context, value, alarmLevel))
      } ?: kotlin.run {
        sensorViewHolder.temperatureIcon.visibility = View.GONE
        sensorViewHolder.temperatureText.visibility = View.GONE
      }
      sensorViewHolder.itemView.setOnClickListener {
        actionOnItemTap(sensor)
      }
    }

    // Binds a zone extender with the same battery, tamper and signal handling as a repeater; only
    // its title comes from a different evaluator call, and its state text comes from
    // ralveVioStatus.
    fun bindRalveVio(viewHolder: DeviceViewHolder, ralveVio: RalveVio, actionOnItemTap: Function1<Entity, Unit>) {
      val context = viewHolder.itemView.context
      val alarmLevel = DeviceStatusEvaluator.ralveVioStatus(ralveVio, EntityLabs.getPanelSettings() ?: PanelSettings())

      val place = viewHolder.placeText
      if (ralveVio.name.isNullOrBlank()) {
        place.setText(R.string.feature_device_name_none)
        place.setTextColorRes(R.color.orange)
      } else {
        place.text = ralveVio.name
        place.setTextColorRes(R.color.white)
      }

      val type = viewHolder.typeText
      // Zone extenders get their title from ralveVioTitle, which receives the whole entity
      // rather than just the type and index.
      type.text = DeviceStatusEvaluator.ralveVioTitle(context, ralveVio)

      viewHolder.deviceIcon.setImageDrawable(DeviceIcons.smallDeviceIconByState(context, ralveVio.type, alarmLevel))
      viewHolder.batteryIcon.setImageDrawable(
        DeviceIcons.batteryIconFor(
          context,
          ralveVio.batteryState,
          ralveVio.batteryCapacity,
          alarmLevel,
          ralveVio.deviceType
        )
      )

      // The capacity goes straight to getBatteryCapacityText here, without the null check
      // bindSensor does.
      viewHolder.batteryText.text = DeviceStatus.getBatteryCapacityText(context, ralveVio.batteryCapacity)
      viewHolder.batteryIcon.visibility = View.VISIBLE
      viewHolder.batteryText.visibility = View.VISIBLE
      viewHolder.relayStateIcon.visibility = View.GONE
      viewHolder.bypassedIcon.visibility = View.GONE
      viewHolder.powerIcon.visibility = View.GONE
      viewHolder.openedIcon.visibility = if (ralveVio.tamper != null) View.VISIBLE else View.GONE
      ralveVio.tamper?.toInt()?.let {
        viewHolder.openedIcon.setImageResource(DeviceIcons.tamperIcon(it, alarmLevel))
      }
      viewHolder.alarmedIcon.visibility = View.GONE
      if (DeviceStatusEvaluator.isValidValue(ralveVio.signal)) {
        viewHolder.signalLevelText.visibility = View.VISIBLE
        viewHolder.signalLevelText.text = ralveVio.signal.toString()
      } else {
        viewHolder.signalLevelText.visibility = View.GONE
      }
      viewHolder.signalIcon.setImageResource(DeviceIcons.signalIcon(ralveVio.signal, alarmLevel))

      // ralveVioStatus has the same three outcomes as repeaterStatus: signal trouble in grey or
      // orange, high power in yellow, or null.
      ralveVioStatus(ralveVio)?.let { (resourceId, colorId) ->
        viewHolder.stateText.setText(resourceId)
        viewHolder.stateText.setTextColorRes(colorId)
      } ?: kotlin.run() {
        viewHolder.stateText.text = ""
      }
      viewHolder.temperatureIcon.visibility = View.GONE
      viewHolder.temperatureText.visibility = View.GONE

      viewHolder.itemView.setOnClickListener {
        actionOnItemTap(ralveVio)
      }
    }

    // Writes the sensorStatus result into the state text, or clears it when there is nothing to
    // show.
    private fun bindSensorState(sensor: Sensor, viewHolder: DeviceViewHolder) {
      sensorStatus(sensor)?.let { (resourceId, colorId) ->
        viewHolder.stateText.setText(resourceId)
        viewHolder.stateText.setTextColorRes(colorId)
      } ?: kotlin.run {
        viewHolder.stateText.text = ""
      }
    }

    // Each status function returns the state text resource with its color, or null when nothing is shown
    private fun keyboardStatus(keyboard: Keyboard?): Pair<Int, Int>? {
      // A null keyboard is rated as Keyboard(1). Its signal then reaches isSignalFault as null,
      // and high power counts as false.
      val alarmLevel = DeviceStatusEvaluator.keyboardStatus(keyboard ?: Keyboard(1), EntityLabs.getPanelSettings() ?: PanelSettings())
      val signalIssue = DeviceStatusEvaluator.isSignalFault(keyboard?.signal)
      val highPowerMode = keyboard?.isHighPowerConsumption ?: false
      // The first matching branch wins. An Unknown level with a signal fault gives connection
      // trouble in grey; a known level with a fault gives the same text in orange. With no fault,
      // high power and a known level give the short high power text in yellow. High power with an
      // Unknown level gives null, as does having neither a fault nor high power.
      return when {
        alarmLevel == AlarmLevel.Unknown && signalIssue -> Pair(
          R.string.feature_panel_alarm_server_connection_trouble,
          R.color.greyDevice
        )
        signalIssue -> Pair(
          R.string.feature_panel_alarm_server_connection_trouble,
          R.color.orangeFilter
        )
        highPowerMode && alarmLevel != AlarmLevel.Unknown -> Pair(
          R.string.feature_device_high_power_mode_comment_short,
          R.color.yellowIssue
        )

        else -> null
      }
    }

    private fun relayStatus(relay: Relay?): Pair<Int, Int>? {
      // A null relay is rated as Relay(1), and its signal reaches isSignalFault as null.
      val alarmLevel = DeviceStatusEvaluator.relayStatus(relay ?: Relay(1), EntityLabs.getPanelSettings() ?: PanelSettings())
      val signalIssue = DeviceStatusEvaluator.isSignalFault(relay?.signal)
      // Only signal faults produce text: grey when the level is Unknown, orange otherwise. There
      // is no high power branch, so everything else yields null.
      return when {
        alarmLevel == AlarmLevel.Unknown && signalIssue -> Pair(
          R.string.feature_panel_alarm_server_connection_trouble,
          R.color.greyDevice
        )
        signalIssue -> Pair(
          R.string.feature_panel_alarm_server_connection_trouble,
          R.color.orangeFilter
        )
        else -> null
      }
    }

    private fun repeaterStatus(repeater: Repeater?): Pair<Int, Int>? {
      // A null repeater is rated as Repeater(1), with a null signal and high power treated as
      // false.
      val alarmLevel = DeviceStatusEvaluator.repeaterStatus(repeater ?: Repeater(1), EntityLabs.getPanelSettings() ?: PanelSettings())
      val signalIssue = DeviceStatusEvaluator.isSignalFault(repeater?.signal)
      val highPowerMode = repeater?.isHighPowerConsumption ?: false
      // The branches are in the same order as in keyboardStatus, so a signal fault always outranks
      // high power mode.
      return when {
        alarmLevel == AlarmLevel.Unknown && signalIssue -> Pair(
          R.string.feature_panel_alarm_server_connection_trouble,
          R.color.greyDevice
        )
        signalIssue -> Pair(
          R.string.feature_panel_alarm_server_connection_trouble,
          R.color.orangeFilter
        )
        highPowerMode && alarmLevel != AlarmLevel.Unknown -> Pair(
          R.string.feature_device_high_power_mode_comment_short,
          R.color.yellowIssue
        )
        else -> null
      }
    }

    private fun sensorStatus(sensor: Sensor): Pair<Int, Int>? {
      // Missing panel settings fall back to a default PanelSettings, as in bindSensor.
      val panelSettings = EntityLabs.getPanelSettings() ?: PanelSettings()
      val alarmLevel = DeviceStatusEvaluator.sensorStatus(sensor, panelSettings)
      val signalIssue = DeviceStatusEvaluator.isSignalFault(sensor.signal)
      val unknownAlarmLevel = alarmLevel == AlarmLevel.Unknown
      val highPowerMode = sensor.isHighPowerConsumption
      // The test type is looked up from the operation mode and matched below against TestSignal,
      // TestSignalGrade2 and TestAction.
      val testType = DeviceStatus.findTestType(sensor.operationMode)
      // The first match wins, with signal faults ahead of high power and high power ahead of test
      // modes. For example, a sensor with no fault, no high power, an Unknown level and TestSignal
      // shows the siren signal text in grey; the same sensor with a known level shows it in
      // yellow. High power with an Unknown level skips its branch and falls through to the test
      // checks, so it can still show a test text.
      return when {
        unknownAlarmLevel && signalIssue -> Pair(
          R.string.feature_panel_alarm_server_connection_trouble,
          R.color.greyDevice
        )
        signalIssue -> Pair(
          R.string.feature_panel_alarm_server_connection_trouble,
          R.color.orangeFilter
        )
        highPowerMode && !unknownAlarmLevel -> Pair(
          R.string.feature_device_high_power_mode_comment_short,
          R.color.yellowIssue
        )
        unknownAlarmLevel && testType == DeviceStatus.TestType.TestSignal -> Pair(
          R.string.feature_operation_mode_state_siren_signal,
          R.color.greyDevice
        )
        unknownAlarmLevel && testType == DeviceStatus.TestType.TestSignalGrade2 -> Pair(
          R.string.feature_operation_mode_state_siren_signal_grade2,
          R.color.greyDevice
        )
        testType == DeviceStatus.TestType.TestSignal -> Pair(
          R.string.feature_operation_mode_state_siren_signal,
          R.color.yellowIssue
        )
        testType == DeviceStatus.TestType.TestSignalGrade2 -> Pair(
          R.string.feature_operation_mode_state_siren_signal_grade2,
          R.color.yellowIssue
        )
        unknownAlarmLevel && testType == DeviceStatus.TestType.TestAction -> Pair(
          R.string.feature_operation_mode_active_default_trigger,
          R.color.greyDevice
        )
        testType == DeviceStatus.TestType.TestAction -> Pair(
          R.string.feature_operation_mode_active_default_trigger,
          R.color.yellowIssue
        )
        else -> null
      }
    }

    private fun ralveVioStatus(ralveVio: RalveVio?): Pair<Int, Int>? {
      // With a null zone extender the level is computed for RalveVio(1); high power mode then
      // counts as false.
      val alarmLevel = DeviceStatusEvaluator.ralveVioStatus(ralveVio ?: RalveVio(1), EntityLabs.getPanelSettings() ?: PanelSettings())
      val signalIssue = DeviceStatusEvaluator.isSignalFault(ralveVio?.signal)
      val highPowerMode = ralveVio?.isHighPowerConsumption ?: false

      // The order matches keyboardStatus: the combination of an Unknown level and a signal fault
      // is checked first, so it gets grey rather than the orange of a plain signal fault.
      return when {
        alarmLevel == AlarmLevel.Unknown && signalIssue -> Pair(
          R.string.feature_panel_alarm_server_connection_trouble,
          R.color.greyDevice
        )
        signalIssue -> Pair(
          R.string.feature_panel_alarm_server_connection_trouble,
          R.color.orangeFilter
        )
        highPowerMode && alarmLevel != AlarmLevel.Unknown -> Pair(
          R.string.feature_device_high_power_mode_comment_short,
          R.color.yellowIssue
        )
        else -> null
      }
    }
  }
}
