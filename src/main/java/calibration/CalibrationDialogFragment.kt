/*
 * Shows a dialog that starts calibration of one sensor over the WebSocket connection and reports
 * whether it succeeded. The target entity is set only through create. MainContent draws nothing
 * while it is null; otherwise it shows an icon for devices, a name for named entities, an
 * explanatory caption and a submit button. Submitting sends the start command, then listens on the
 * calibration subscription and switches to a success or fail window, and the fail window's retry
 * repeats the whole submit. awaitingReply covers the gap between sending and the first outcome,
 * and onPause reads it.
 */
package calibration

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit
import app.auth.DeviceIcons as DeviceTypeIcons
import commondialogs.BaseComposeDialogFragment
import commondialogs.CancelButton
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.net.SubscriptionRegistry as WebSocketSubscriptions
import org.dorbezo.mss.R
import org.dorbezo.mss.model.CalibrationEntity
import org.dorbezo.mss.model.DeviceEntity
import org.dorbezo.mss.model.NamedEntity

class CalibrationDialogFragment : BaseComposeDialogFragment() {

    /**
     * Returns a drawable resource id, the large icon for the device's type, and is passed to
     * painterResource.
     */
    fun getSensorType(entity: DeviceEntity): Int =
        DeviceTypeIcons.largeDeviceIconRes(entity.type)

    @Composable
    private fun Filling(entity: CalibrationEntity) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A CalibrationEntity may also be a DeviceEntity and/or a NamedEntity. Each smart-cast
            // check adds its own element, so an entity of neither kind shows only the caption and
            // button.
            if (entity is DeviceEntity) {
                Icon(
                    painter = painterResource(getSensorType(entity)),
                    contentDescription = "",
                    modifier = Modifier
                        .padding(vertical = 16.dp)
                        .fillMaxWidth(),
                    tint = MaterialTheme.colors.primary
                )
            }
            val context = LocalContext.current
            if (entity is NamedEntity) {
                Text(text = entity.buildName(context), style = MaterialTheme.typography.body1)
            }
            Text(
                text = stringResource(R.string.feature_calibration_comment), style = MaterialTheme.typography.caption
            )
            // This button acts as the submit action. Each click starts a fresh submit for the
            // entity being drawn.
            CancelButton(
                modifier = Modifier.padding(vertical = 16.dp),
                text = stringResource(R.string.feature_calibration_submit_button),
                enabled = true,
                false,
                onClick = { submit(entity) }
            )
        }
    }

    @Composable
    override fun MainContent() {
        entity?.let { Filling(it) }
    }

    /**
     * Kept in a plain field, not in arguments, so an instance not built through create renders
     * empty content.
     */
    private var entity: CalibrationEntity? = null

    /**
     * Set true by submit and set false by the first onNext or onError of the current subscription.
     */
    private var awaitingReply = false

    override fun getDialogTitle(context: Context): String =
        context.getString(R.string.feature_calibration_sensor_title)

    private fun submit(entity: CalibrationEntity) {
        // Drops any earlier subscription, so a retry leaves only one listener whose handlers
        // switch windows.
        disposables.clear()
        awaitingReply = true
        showCalibrationMessage(entity)
        subscribeWebSocket(entity)
    }

    private fun showCalibrationMessage(entity: CalibrationEntity) {
        // The command is built from the entity and sent before the reply subscription is opened.
        val message = WebSocketCommandBuilder.startSensorCalibration(entity)
        WebSocketManager.sendCommand(message)
    }

    private fun subscribeWebSocket(target: CalibrationEntity) {
        // timeout emits an error if 20 seconds pass without an item, counted from subscription for
        // the first one. That error reaches onError and the fail window. Handlers run on the main
        // thread because they change windows and call requireContext.
        disposables.add(
            WebSocketSubscriptions.getCalibrationSubscription(target)
                .timeout(20, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        awaitingReply = false
                        changeToFailWindow({ submit(target) }, null)
                    },
                    onNext = { response ->
                        awaitingReply = false
                        if (response.failed()) {
                            // The retry lambda resubmits the same target, and the error text is
                            // localized with the dialog's context.
                            changeToFailWindow({ submit(target) }, response.getLocalizedErrorDescription(requireContext()))
                        } else {
                            changeToSuccessWindow()
                        }
                    }
                )
        )
    }

    override fun onPause() {
        super.onPause()
        // Runs on pause only while a sent command still awaits its reply.
        if (awaitingReply) {
            changeToProcessingWindow()
        }
    }

    companion object {

        /**
         * The only path that sets entity. Build the dialog through this method before showing it.
         */
        fun create(entity: CalibrationEntity): CalibrationDialogFragment {
            val result = CalibrationDialogFragment()
            result.entity = entity
            return result
        }
    }
}
