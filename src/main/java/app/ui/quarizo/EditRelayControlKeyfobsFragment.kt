/*
 * Shows a dialog where the user picks which key fobs trigger one relay output, and sends updates
 * only for fobs whose binding changed. newInstance sets relay and keyFobs as plain fields.
 * onCreateView works out which fobs are already bound to the relay and puts their indexes into an
 * observable selection. MainContent then draws one toggleable row per fob. Save is enabled only
 * while the selection differs from the starting set, and saveChanges sends one update command per
 * changed fob over the web socket before dismissing.
 */
package app.ui.quarizo

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.auth.DeviceType
import app.extender.EntityLabs
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.theme.ThemeColors
import commondialogs.BaseComposeDialogFragment
import commondialogs.ButtonSemiTransparent
import commondialogs.ButtonViolet
import org.dorbezo.mss.R
import org.dorbezo.mss.model.QuariZo
import org.dorbezo.mss.model.Relay

class EditRelayControlKeyfobsFragment : BaseComposeDialogFragment() {

    companion object {

        private const val SPACING_DP = 8

        /**
         * Sets fields directly on the new fragment; when keyFobs is null, the list renders empty
         * and saving sends nothing.
         */
        fun newInstance(relay: Relay, keyFobs: List<QuariZo>): EditRelayControlKeyfobsFragment {
            val f = EditRelayControlKeyfobsFragment()
            f.relay = relay
            f.keyFobs = keyFobs
            return f
        }
    }

    private var relay: Relay? = null
    private var keyFobs: List<QuariZo>? = null
    /**
     * Indexes of the fobs bound to this relay's output when the view was created; set in
     * onCreateView before MainContent reads it and used as the baseline for both the Save state
     * and the diff in saveChanges.
     */
    private lateinit var oldIndexes: List<Int>
    /**
     * A Compose snapshot list, so each toggle recomposes the checkboxes and recomputes
     * saveEnabled.
     */
    private val selectedIndexes = mutableStateListOf<Int>()

    /**
     * Fobs whose membership is unchanged map to null and mapNotNull drops them; for example, old
     * {1,2} with selected {2,5} yields a reset for fob 1 and a binding for fob 5 only. Each update
     * is a QuariZo with just an index and a single button.
     */
    private fun saveChanges() {
        // Newly selected fobs get bound to the relay output, deselected ones get their button reset
        val keyfobsToUpdate = keyFobs?.mapNotNull { fob ->
            if (oldIndexes.contains(fob.index)) {
                if (!selectedIndexes.contains(fob.index)) {
                    // Reset uses button 1 for panic-type fobs and button 3 for all others; panic
                    // fobs revert to SilentPanic, the rest to None.
                    QuariZo(
                        fob.index,
                        buttons = listOf(
                            QuariZo.Button(
                                index = if (fob.deviceCode == DeviceType.QuariZoPanic) 1 else 3,
                                action = (if (fob.deviceCode == DeviceType.QuariZoPanic) QuariZo.QuariZoAction.SilentPanic else QuariZo.QuariZoAction.None).value
                            )
                        )
                    )
                } else {
                    null
                }
            } else {
                if (selectedIndexes.contains(fob.index)) {
                    // Binding writes to the same button slot as the reset, with OutputTrigger
                    // aimed at the relay's output index (null when relay is null).
                    QuariZo(
                        fob.index,
                        buttons = listOf(
                            QuariZo.Button(
                                index = if (fob.deviceCode == DeviceType.QuariZoPanic) 1 else 3,
                                action = QuariZo.QuariZoAction.OutputTrigger.value,
                                targetIndex = relay?.outputIndex
                            )
                        )
                    )
                } else {
                    null
                }
            }
        }

        // One command is built and sent per changed fob; the dialog closes right after, and this
        // code waits for no reply.
        keyfobsToUpdate?.forEach { fob ->
            WebSocketCommandBuilder.instance.updateEntity(fob).let {
                WebSocketManager.instance.sendCommand(it)
            }
        }

        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A fob counts as bound if either key 3 or key 1 holds OutputTrigger aimed at this relay's
        // output. This matches both button slots that saveChanges may write.
        oldIndexes =
            keyFobs?.filter {
                (it.key3Action == QuariZo.QuariZoAction.OutputTrigger.value &&
                        it.key3TargetIndex == relay?.outputIndex) ||
                        (it.key1Action == QuariZo.QuariZoAction.OutputTrigger.value &&
                                it.key1TargetIndex == relay?.outputIndex)
            }
                ?.map { it.index }
                ?: listOf()
        // Seeding the selection from the baseline makes current bindings start checked and Save
        // start disabled.
        selectedIndexes.addAll(oldIndexes)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun getDialogTitle(context: Context) =
        context.getString(R.string.feature_relay_quarizo_control_relay_title)

    @Composable
    override fun MainContent() {
        Column(
            modifier = Modifier
                .fillMaxWidth(0.75f)
                .fillMaxHeight()
        ) {

            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .fillMaxHeight()
            ) {

                keyFobs?.forEach { fob ->
                    Row(
                        modifier = Modifier
                            .clickable {
                                // The whole row handles the tap; it removes the index if present
                                // and adds it otherwise.
                                if (selectedIndexes.contains(fob.index))
                                    selectedIndexes.remove(fob.index)
                                else
                                    selectedIndexes.add(fob.index)
                            }
                            .fillMaxHeight()
                            .padding(vertical = SPACING_DP.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {

                        val colorScheme = MaterialTheme.colorScheme
                        // onCheckedChange is null, so the checkbox only reflects the selection and
                        // the row's clickable does the toggling.
                        Checkbox(
                            checked = selectedIndexes.contains(fob.index),
                            onCheckedChange = null,
                            colors = CheckboxDefaults.colors(
                                checkedColor = colorScheme.primary,
                                uncheckedColor = colorScheme.primary,
                                checkmarkColor = colorScheme.onPrimary
                            )
                        )

                        val fobText =
                            stringResource(R.string.feature_panel_user_quarizo) + " №${fob.index}"
                        // The user shares the fob's index. The name falls back to the mobile
                        // login, and a blank or missing name falls back to the generic user label
                        // with that index.
                        val user = EntityLabs.users.firstOrNull { it.index == fob.index }
                        val userName = user?.name ?: user?.maksMobileLogin
                        val userDesc = if (!userName.isNullOrBlank()) {
                            "($userName)"
                        } else {
                            "(${stringResource(R.string.base_entity_user)} №${user?.index})"
                        }
                        // Fob label in the default color, followed by the user description in
                        // amber.
                        val fobAnnotatedString = buildAnnotatedString {
                            append(fobText)
                            withStyle(SpanStyle(ThemeColors.colorAmber)) { append(userDesc) }
                        }
                        Spacer(modifier = Modifier.width(SPACING_DP.dp))
                        Text(
                            text = fobAnnotatedString,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }

                Spacer(modifier = Modifier.height(32.dp))
            }

            // The size check plus containsAll in both directions compares the two as sets. For
            // example, old [1,2] and selected [2,1] leave Save disabled, while old [1] and
            // selected [1,3] enable it.
            val saveEnabled =
                selectedIndexes.size != oldIndexes.size ||
                        !selectedIndexes.containsAll(oldIndexes) ||
                        !oldIndexes.containsAll(selectedIndexes)

            ButtonViolet(
                text = stringResource(R.string.base_button_save),
                enabled = saveEnabled,
                disabled = false,
                onClick = {
                    saveChanges()
                }
            )
            Spacer(modifier = Modifier.height(16.dp))
            // Cancel closes without sending anything, so the toggled selection is discarded.
            ButtonSemiTransparent(
                text = stringResource(R.string.base_button_cancel),
                enabled = true,
                disabled = false,
                onClick = {
                    dismiss()
                }
            )
        }
    }
}
