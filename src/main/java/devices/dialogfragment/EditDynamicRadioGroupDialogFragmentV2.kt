/*
 * Shows the options of an IntegerSettingsDialogData as a radio group, lets the user pick one value
 * and saves it by sending an updated entity over the web socket. The data must be handed over
 * through create() before the view is built, and onCreateView copies the current value into the
 * selection state and picks the starting scroll index. Saving builds the updated entity, then
 * finishWithEntity resets the shared disposables, subscribes to confirmation and reply streams,
 * shows the processing window and sends the command. A matching confirmation runs the success
 * action and dismisses the dialog, while an error or a reply switches to a fail window whose retry
 * sends the same entity again.
 */
package devices.dialogfragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import commondialogs.BaseComposeDialogFragmentV2
import commondialogs.ButtonNoBorders
import commondialogs.ButtonVioletNew
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import app.extender.EntityLabs
import app.extender.EntityNotifiers
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.ui2.filterFailed
import app.ui2.observeOnMain
import app.ui2.withTimeout
import kotlin.math.max
import org.dorbezo.mss.R
import org.dorbezo.mss.model.DorvoTia
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.SettingsProvider

/**
 * Generic over the entity being edited, so the updated entity is passed back through the same T
 * that confirmation predicates and the success path work with.
 */
class EditDynamicRadioGroupDialogFragmentV2<T : Entity> : BaseComposeDialogFragmentV2() {

    /**
     * Baseline for isValueChanged; it is set once in onCreateView and not changed by taps.
     */
    private var initialValue: Int = 0
    private lateinit var dialogDataEntity: IntegerSettingsDialogData<T>
    /**
     * Compose state, so each tap recomposes the rows and re-evaluates whether Save is enabled; it
     * stays -1 until onCreateView fills it.
     */
    private val selectedValue = mutableStateOf(-1)
    /**
     * Only read as the initial position of the lazy lists, so changing it after the first
     * composition does not scroll them.
     */
    private var selectedIndex: Int = -1

    // ---------- UI ----------

    @Composable
    private fun MainContent(dialogData: IntegerSettingsDialogData<T>) {
        Column(
            modifier = Modifier
                .wrapContentWidth()
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(16.dp))


            // The layout mode decides how the options and the hint share the dialog's height; only
            // the two scrollable modes bound the list with a weight.
            when (dialogData.contentSizeType) {
                LayoutMode.WrapContent -> WrapContentView(dialogData)
                LayoutMode.OneScrollable -> OneScrollableView(dialogData)
                LayoutMode.TwoScrollables -> TwoScrollablesView(dialogData)
            }


            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Save is enabled only when the selection differs from the start, e.g. current
                // value 3, tap 5 enables it, tap 3 again disables it.
                ButtonVioletNew(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.base_button_save),
                    enabled = isValueChanged()
                ) {
                    saveEntity()
                }

                ButtonNoBorders(
                    modifier = Modifier.weight(1f),
                    stringResource(R.string.base_button_cancel)
                ) {
                    // Cancel goes through the overridden dismissDialog, so a configured follow-up
                    // dialog opens; Save never reaches this.
                    dismissDialog()
                }
            }
        }
    }

    /**
     * stickyHeader is an experimental foundation API and needs this opt-in.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    private fun ColumnScope.OneScrollableView(dialogData: IntegerSettingsDialogData<T>) {
        // The weight makes the list take only the height left in the parent column, so the buttons
        // below it stay on screen however many items there are.
        val shrinkListModifier = Modifier
            .weight(1f)
            .fillMaxWidth()
        LazyColumn(
            modifier = shrinkListModifier,
            state = rememberLazyListState(max(selectedIndex, 0)),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A row is checked when its value, the pair's first element, equals the selection;
            // tapping stores that value and the description link opens the info dialog.
            items(dialogData.items) { item ->
                RadioButtonWithHint(
                    selectedValue.value == item.first,
                    item.second.localizedName,
                    { selectedValue.value = (item.first) },
                    item.second.localizedDescription,
                    ::proceedToHintFragment
                )
            }

            // The hint is emitted inside the same lazy list after the items, so it scrolls
            // together with the options.
            dialogData.hint?.let { hintText ->
                stickyHeader {
                    Text(
                        text = hintText,
                        style = MaterialTheme.typography.body1
                    )
                    Spacer(modifier = Modifier.height(32.dp))
                }
            }
        }

    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    private fun ColumnScope.TwoScrollablesView(dialogData: IntegerSettingsDialogData<T>) {
        val isHintEmpty = dialogData.hint.isNullOrBlank()
        // With a hint the list fills its share, 1 of the total weight 1.25 shared with the hint
        // column, so it gets 80 percent of the free height and the hint 20 percent; without a hint
        // fill is false and a short list keeps its own height.
        val shrinkListModifier = Modifier
            .weight(1f, fill = !isHintEmpty)
            .fillMaxWidth()
        LazyColumn(
            modifier = shrinkListModifier,
            state = rememberLazyListState(max(selectedIndex, 0)),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(dialogData.items) { item ->
                RadioButtonWithHint(
                    selectedValue.value == item.first,
                    item.second.localizedName,
                    { selectedValue.value = (item.first) },
                    item.second.localizedDescription,
                    ::proceedToHintFragment
                )
            }

            // A trailing 32 dp gap at the end of the list content.
            stickyHeader {
                Spacer(modifier = Modifier.height(32.dp))
            }
        }

        Spacer(modifier = Modifier.height(16.dp))
        // the hint gets its own scrollable area below the list
        dialogData.hint?.let { hintText ->
            if (hintText.isNotBlank()) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.25f, fill = true),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The hint scrolls on its own, so a long hint cannot push the buttons away.
                    Text(
                        text = hintText,
                        modifier = Modifier.verticalScroll(rememberScrollState()),
                        style = MaterialTheme.typography.body1
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }

    @Composable
    private fun ColumnScope.WrapContentView(dialogData: IntegerSettingsDialogData<T>) {
        // A plain column composes every option at once and has no scrolling, so this mode fits
        // only lists short enough for the dialog.
        Column(
            modifier = Modifier
                .wrapContentWidth()
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            dialogData.items.forEach { item ->
                RadioButtonWithHint(
                    selectedValue.value == item.first,
                    item.second.localizedName,
                    { selectedValue.value = (item.first) },
                    item.second.localizedDescription,
                    ::proceedToHintFragment
                )
            }

            // Unlike the two-area layout, any non-null hint is shown here, even a blank one.
            dialogData.hint?.let { hintText ->
                Text(
                    text = hintText,
                    style = MaterialTheme.typography.body1
                )
            }
            Spacer(modifier = Modifier.height(32.dp))
        }
    }

    // ---------- HELPER ----------

    private fun isValueChanged() = selectedValue.value != initialValue

    // ---------- ACTION ----------

    private fun proceedToHintFragment(text: String) {
        // Called with an item's description to show it in a separate info dialog.
        showDialogFragment(InfoDialogFragment.newInstance(text))
    }

    private fun saveEntity() {
        // A custom update function, when present, replaces SettingsProvider.updateOfValue
        // completely and fieldName is then not used for the update.
        val updateEntity = if (dialogDataEntity.customUpdateOfValue != null) {
            dialogDataEntity.customUpdateOfValue!!.invoke(dialogDataEntity.entity, selectedValue.value)
        } else {
            SettingsProvider.updateOfValue(dialogDataEntity.entity, selectedValue.value, dialogDataEntity.fieldName)
        }
        // Unchecked cast; both update paths must return an entity of the edited type.
        finishWithEntity(updateEntity as T)
    }

    /**
     * Waits for the device to report the change: each update is paired with the sent entity and
     * filtered by the custom predicate or the field's predicate from SettingsProvider. The first
     * passing pair runs the success action, disposes every subscription and calls dismiss, which
     * skips the follow-up dialog. Filtering runs on the computation scheduler and results move
     * through observeOnMain before touching the UI.
     */
    private fun subscribeDeviceUpdates(dialogData: IntegerSettingsDialogData<T>, entity: T) {
        disposables.add(
            EntityNotifiers.getDeviceUpdateSubject(entity).observeOn(Schedulers.computation())
                .withTimeout()
                .map { Pair(it.value, entity) }
                .filter(dialogData.customEntityPredicateChanges ?: SettingsProvider.getSettingPredicate(dialogData.fieldName, entity !is DorvoTia))
                .observeOnMain()
                .subscribeBy(
                    onError = {
                        disposables.dispose()
                        changeToFailWindow({
                            // Retry resends the same updated entity through finishWithEntity,
                            // which restarts all subscriptions.
                            changeToProcessingWindow()
                            finishWithEntity(entity)
                        }, null)
                    },
                    onNext = {
                        dialogData.actionToPerformAfterSuccess?.invoke()
                        disposables.dispose()
                        dismiss()
                    }
                )
        )
    }

    /**
     * Same flow as subscribeDeviceUpdates, but confirmation comes from the DorvoTia cache's
     * selection stream, and the predicate is built with the non-DorvoTia flag false and cast to
     * the pair type of this stream.
     */
    private fun subscribeAlarmUpdates(dialogData: IntegerSettingsDialogData<T>, entity: T) {
        disposables.add(
            EntityLabs.dorvoTiaCache.selectionSubject.observeOn(Schedulers.computation())
                .withTimeout()
                .map { Pair(it, entity) }
                .filter((dialogData.customEntityPredicateChanges ?: SettingsProvider.getSettingPredicate(dialogData.fieldName, entity !is DorvoTia)) as Predicate<in Pair<DorvoTia, T>>)
                .observeOnMain()
                .subscribeBy(
                    onError = {
                        disposables.dispose()
                        changeToFailWindow({
                            changeToProcessingWindow()
                            finishWithEntity(entity)
                        }, null)
                    },
                    onNext = {
                        dialogData.actionToPerformAfterSuccess?.invoke()
                        disposables.dispose()
                        dismiss()
                    }
                )
        )
    }

    /**
     * Any reply that passes filterFailed is treated as a failure: it disposes all subscriptions,
     * including the confirmation one, and shows the reply's localized error in the fail window.
     */
    private fun requestEntityUpdate(entity: T) {
        disposables.add(
            SubscriptionRegistry.getEntityUpdates(entity)
                .withTimeout()
                .filterFailed()
                .observeOnMain()
                .subscribeBy(
                    onError = {
                        disposables.dispose()
                        activity?.runOnUiThread {
                            changeToFailWindow({
                                changeToProcessingWindow()
                                finishWithEntity(entity)
                            }, null)
                        }
                    },
                    onNext = { reply ->
                        disposables.dispose()
                        changeToFailWindow({
                            changeToProcessingWindow()
                            finishWithEntity(entity)
                        }, reply.getLocalizedErrorDescription(requireContext()))
                    }
                )
        )
    }

    private fun finishWithEntity(entity: T) {
        // A disposed CompositeDisposable disposes anything added later at once, so a fresh one is
        // needed before subscribing again.
        disposables.dispose()
        disposables = CompositeDisposable()
        // The confirmation stream is subscribed before the command is sent, so an update arriving
        // right after sending is not missed.
        when (entity) {
            is DorvoTia -> subscribeAlarmUpdates(dialogDataEntity, entity)
            else -> subscribeDeviceUpdates(dialogDataEntity, entity)
        }
        requestEntityUpdate(entity)
        changeToProcessingWindow()
        // Sent last, after both streams are listening and the processing window is up.
        val entityUpdateCommand = WebSocketCommandBuilder.updateEntity(entity)
        WebSocketManager.sendCommand(entityUpdateCommand)
    }

    /**
     * Cancel goes through here and opens the follow-up dialog if one is set. The success path
     * calls dismiss instead.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        // Opened after this dialog closes, only on the cancel path.
        dialogDataEntity.dialogToOpenOnClose?.let { dialogFragment ->
            showDialogFragment(dialogFragment)
        }
    }

    // ---------- OVERRIDE ----------

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A dialog recreated by the system was not built through create() and has no data, so it
        // closes itself (before it is shown, so the content is never drawn).
        if (!::dialogDataEntity.isInitialized) {
            dismiss()
            return super.onCreateView(inflater, container, savedInstanceState)
        }
        // Both values come from currentValue, so Save starts disabled.
        selectedValue.value = dialogDataEntity.currentValue
        initialValue = dialogDataEntity.currentValue
        // An explicit initialIndex wins; otherwise the value is searched, e.g. values 0, 5 and 10
        // with current 5 give index 1, and current 7 gives -1.
        val calculatedIndex = dialogDataEntity.initialIndex ?: dialogDataEntity.items.indexOfFirst { it.first == initialValue }
        // fall back to the first item when the index is out of range
        selectedIndex = if (calculatedIndex in dialogDataEntity.items.indices) calculatedIndex else 0
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun getDialogTitle(context: Context): String = dialogDataEntity.title

    // ---------- COMPOSABLE ----------

    @Composable
    override fun MainContent() {
        // The base class's composable entry point delegates to the layout built from the stored
        // data.
        MainContent(dialogDataEntity)
    }

    companion object {

        /**
         * The only way the data reaches the fragment; it is kept in a field, not in the fragment's
         * arguments.
         */
        fun <T : Entity> create(dialogDataEntity: IntegerSettingsDialogData<T>): EditDynamicRadioGroupDialogFragmentV2<T> {
            val fragment = EditDynamicRadioGroupDialogFragmentV2<T>()
            fragment.dialogDataEntity = dialogDataEntity
            return fragment
        }
    }

}
