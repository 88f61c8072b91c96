/*
 * Shows a single-choice list of integer options described by an IntegerSettingsDialogData, then
 * turns the chosen option into an updated entity and sends it over the WebSocket. create()
 * supplies the data, and onCreateView copies its current value into the selection state before the
 * content is composed. The layout mode picks one of three list layouts, and the Save button is
 * enabled only while the choice differs from the starting value. Saving resets the disposables,
 * watches for confirmation and for error responses, shows the processing window and sends the
 * command. A matching update shows the success window; a timeout, error or error response shows
 * the fail window, whose retry runs the whole save path again.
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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.extender.EntityNotifiers as EntitiesNotifier
import app.extender.EntityLabs as Labs
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.ui2.filterFailed
import app.ui2.observeOnMain
import app.ui2.withTimeout
import commondialogs.BaseComposeDialogFragment
import commondialogs.ButtonSemiTransparent
import commondialogs.ButtonViolet
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import org.dorbezo.mss.R
import org.dorbezo.mss.model.DorvoTia
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.SettingsProvider

// Диалог, который использует конфиг для построения соответствующего Composable view и его действий с отображением как списка с единственным выбором
class EditDynamicRadioGroupDialogFragment<T : Entity> : BaseComposeDialogFragment() {

    /**
     * Assigned only through create(); any read before that throws, so onCreateView checks it first
     * and getDialogTitle and dismissDialog rely on it being set.
     */
    private lateinit var dialogDataEntity: IntegerSettingsDialogData<T>

    /**
     * Value at the moment the dialog opened; hasChanges compares the live selection against it.
     */
    private var initialSelection: Int = 0

    /**
     * Holds the option key (item.first), not a list position; being Compose state, every radio
     * button and the Save button recompose when it changes.
     */
    private val selectedValue = mutableStateOf(-1)

    /**
     * List position of the starting option, used only as the first visible item of the lazy lists;
     * onCreateView clamps it into the item range.
     */
    private var selectedIndex = -1


    @Composable
    private fun MainContent(dialogDataEntity: IntegerSettingsDialogData<T>) {

        Column(modifier = Modifier
            .wrapContentSize()
            .fillMaxWidth()) {

            // Верхний отступ
            Spacer(Modifier.height(16.dp))

            // Any other mode composes no list, leaving only the spacers and the two buttons.
            when (dialogDataEntity.contentSizeType) {
                LayoutMode.WrapContent -> WrapContentView(this, dialogDataEntity)
                LayoutMode.OneScrollable -> OneScrollableView(this, dialogDataEntity)
                LayoutMode.TwoScrollables -> TwoScrollablesView(this, dialogDataEntity)
                else -> Unit
            }

            // Кнопка "Сохранить"
            ButtonViolet(
                text = stringResource(id = R.string.base_button_save),
                enabled = hasChanges(),
                disabled = false
            ) {
                // Reachable only while hasChanges() is true, so saving the unchanged starting
                // value is not possible from here.
                saveSelection()
            }

            // Отступ между кнопками
            Spacer(Modifier.height(16.dp))

            ButtonSemiTransparent(
                text = stringResource(id = R.string.base_button_cancel),
                enabled = true
            ) {
                // The overridden dismissDialog also opens dialogToOpenOnClose when one is set.
                dismissDialog()
            }
        }
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    private fun OneScrollableView(columnScope: ColumnScope, dialogDataEntity: IntegerSettingsDialogData<T>) {

        with(columnScope) {
            // The index is read only on first composition, so the list opens scrolled to the
            // starting option; later selections do not move it.
            val listState = rememberLazyListState(initialFirstVisibleItemIndex = selectedIndex.takeIf { it > -1 } ?: 0)
            // weight(1f) lets the list take the column height left after the spacers and buttons,
            // so a long list scrolls instead of pushing the buttons off screen.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                state = listState,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                items(dialogDataEntity.items) { item ->
                    RadioButtonWithHint(
                        selected = selectedValue.value == item.first,
                        name = item.second.localizedName,
                        onClick = { selectedValue.value = item.first },
                        hint = item.second.localizedDescription,
                        onHintClick = ::proceedToHintFragment
                    )
                }

                // Подсказка (если есть) всегда внизу
                dialogDataEntity.hint?.let {
                    // The hint is emitted after all items, so it belongs to the scrolling list
                    // rather than staying in view.
                    stickyHeader {
                        Text(
                            text = it,
                            style = MaterialTheme.typography.body1
                        )
                        Spacer(modifier = Modifier.height(32.dp))
                    }
                }
            }
        }

    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    private fun TwoScrollablesView(columnScope: ColumnScope, dialogDataEntity: IntegerSettingsDialogData<T>) {

        val hint = dialogDataEntity.hint
        // A blank hint counts as absent here, whereas the other two layouts show any non-null
        // hint, even an empty one.
        val isHintExist = !hint.isNullOrBlank()

        with(columnScope) {
            val listState = rememberLazyListState(initialFirstVisibleItemIndex = selectedIndex.takeIf { it > -1 } ?: 0)
            LazyColumn(
                modifier = Modifier
                    .weight(1f, isHintExist)
                    .fillMaxWidth(),
                state = listState,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                items(dialogDataEntity.items) { item ->
                    RadioButtonWithHint(
                        selected = selectedValue.value == item.first,
                        name = item.second.localizedName,
                        onClick = { selectedValue.value = item.first },
                        hint = item.second.localizedDescription,
                        onHintClick = ::proceedToHintFragment
                    )
                }

                stickyHeader {
                    // Пустой sticky header
                }
            }

            Spacer(Modifier.height(16.dp))

            if (isHintExist) {
                // Подсказка (если есть) всегда видна и не прокручивается списком
                Column(modifier = Modifier
                    // список и подсказка делят высоту в пропорции 1 к 0.25
                    .fillMaxWidth().weight(0.25f, true)
                ) {
                    // The hint scrolls inside its own fixed share, so a long hint cannot squeeze
                    // the list.
                    Text(
                        modifier = Modifier.verticalScroll(rememberScrollState()),
                        text = hint.toString(),
                        style = MaterialTheme.typography.body1
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }

    /**
     * Composes every item at once with no scrolling, so it suits only lists short enough to fit
     * the dialog.
     */
    @Composable
    private fun WrapContentView(columnScope: ColumnScope, dialogDataEntity: IntegerSettingsDialogData<T>) {
        // Список выбора
        Column(
            modifier = Modifier
                .wrapContentSize()
                .fillMaxWidth()
        ) {
            dialogDataEntity.items.forEach { item ->
                RadioButtonWithHint(
                    selected = selectedValue.value == item.first,
                    name = item.second.localizedName,
                    onClick = { selectedValue.value = item.first },
                    hint = item.second.localizedDescription,
                    onHintClick = ::proceedToHintFragment
                )
            }

            // Подсказка (если есть) всегда внизу
            dialogDataEntity.hint?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.body1
                )
            }

            // Нижний отступ
            Spacer(modifier = Modifier.height(32.dp))
        }
    }

    private fun hasChanges(): Boolean {
        // Reads Compose state, so the Save button's enabled flag updates as soon as another option
        // is tapped.
        return selectedValue.value != initialSelection
    }

    private fun proceedToHintFragment(hint: String) {
        // The description of one option opens in a separate info dialog; the selection here is not
        // changed.
        showDialogFragment(InfoDialogFragment.newInstance(hint))
    }

    private fun saveSelection() {
        // A custom update function takes precedence; otherwise SettingsProvider writes the value
        // into the field named by fieldName.
        val entityToSave = if (dialogDataEntity.customUpdateOfValue != null) {
            dialogDataEntity.customUpdateOfValue!!.invoke(dialogDataEntity.entity, selectedValue.value)
        } else {
            SettingsProvider.updateOfValue(dialogDataEntity.entity, selectedValue.value, dialogDataEntity.fieldName)
        }
        handleSavedEntity(entityToSave as T)
    }


    /**
     * Both callbacks dispose the whole composite, which also cancels the error-response watch from
     * sendEntityRequest, so only the first outcome takes effect.
     */
    private fun subscribeDeviceUpdates(
        dialogDataEntity: IntegerSettingsDialogData<T>,
        entityToWatch: T
    ) {
        // The filter passes only updates whose new value, paired with the entity that was sent,
        // meets the setting predicate. A custom predicate takes precedence over the one for
        // fieldName. The flag is always true on this path, because only a non-DorvoTia entity
        // gets here.
        disposables.add(
            EntitiesNotifier.getDeviceUpdateSubject(entityToWatch)
                .observeOn(Schedulers.computation())
                .withTimeout()
                .map { it.value to entityToWatch }
                .filter(dialogDataEntity.customEntityPredicateChanges ?: SettingsProvider.getSettingPredicate(dialogDataEntity.fieldName, entityToWatch !is DorvoTia))
                .observeOnMain()
                .subscribeBy(
                    onError = {
                        disposables.dispose()
                        changeToFailWindow(
                            { changeToProcessingWindow(); handleSavedEntity(entityToWatch) }, null)
                    },
                    onNext = {
                        dialogDataEntity.actionToPerformAfterSuccess?.invoke()
                        disposables.dispose()
                        changeToSuccessWindow()
                    }
                )
        )
    }

    /**
     * Each value emitted by the DorvoTia cache selection subject is paired with the entity that
     * was sent; success and failure then behave as in subscribeDeviceUpdates.
     */
    private fun subscribeDorvoTiaUpdates(
        dialogDataEntity: IntegerSettingsDialogData<T>,
        entityToWatch: T
    ) {
        // The flag given to getSettingPredicate is always false here, because only an DorvoTia
        // gets here. The cast lets one predicate type serve both the device path and the alarm
        // server path.
        disposables.add(
            Labs.dorvoTiaCache.selectionSubject
                .observeOn(Schedulers.computation())
                .withTimeout()
                .map { it to entityToWatch }
                .filter(
                    (dialogDataEntity.customEntityPredicateChanges
                        ?: SettingsProvider.getSettingPredicate(dialogDataEntity.fieldName, entityToWatch !is DorvoTia))
                            as Predicate<in Pair<DorvoTia, T>>
                )
                .observeOnMain()
                .subscribeBy(
                    onError = {
                        disposables.dispose()
                        changeToFailWindow(
                            { changeToProcessingWindow(); handleSavedEntity(entityToWatch) }, null)
                    },
                    onNext = {
                        dialogDataEntity.actionToPerformAfterSuccess?.invoke()
                        disposables.dispose()
                        changeToSuccessWindow()
                    }
                )
        )
    }

    /**
     * Any response that passes filterFailed is shown as a failure with its localized error text; a
     * timeout or stream error shows the fail window without text.
     */
    private fun sendEntityRequest(
        entityToWatch: T
    ) {
        disposables.add(
            SubscriptionRegistry.getEntityUpdates(entityToWatch)
                .withTimeout()
                .filterFailed()
                .observeOnMain()
                .subscribeBy(
                    onError = {
                        disposables.dispose()
                        activity?.runOnUiThread {
                            // If the fragment is no longer attached, activity is null and no fail
                            // window is shown.
                            changeToFailWindow(
                                { changeToProcessingWindow(); handleSavedEntity(entityToWatch) }, null)
                        }
                    },
                    onNext = { response ->
                        disposables.dispose()
                        changeToFailWindow(
                            { changeToProcessingWindow(); handleSavedEntity(entityToWatch) },
                            response.getLocalizedErrorDescription(requireContext())
                        )
                    }
                ))
    }

    private fun handleSavedEntity(entityToWatch: T) {
        // A disposed CompositeDisposable immediately disposes anything added later, so a fresh one
        // is needed before the retry path subscribes again.
        disposables.dispose()
        disposables = CompositeDisposable()
        // The update watch is set up before the command is sent, so an update that arrives quickly
        // is not missed. An DorvoTia is watched through the alarm server container; any other
        // entity is watched through its device update subject.
        if (entityToWatch is DorvoTia) {
            subscribeDorvoTiaUpdates(dialogDataEntity, entityToWatch)
        } else {
            subscribeDeviceUpdates(dialogDataEntity, entityToWatch)
        }
        sendEntityRequest(entityToWatch)
        // The processing window is shown before the command leaves, so the success or fail window
        // that a reply triggers always replaces it.
        changeToProcessingWindow()
        val message = WebSocketCommandBuilder.updateEntity(entityToWatch)
        // The message carries the whole updated entity, not just the changed field.
        WebSocketManager.sendCommand(message)
    }

    /**
     * Used by the Cancel button; after closing, it opens the follow-up dialog given in the data,
     * if any.
     */
    override fun dismissDialog() {
        super.dismissDialog()

        dialogDataEntity.dialogToOpenOnClose?.let(::showDialogFragment)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // A dialog recreated by the system was not built through create() and has no data, so it
        // closes itself (before it is shown, so the content is never drawn).
        if (!::dialogDataEntity.isInitialized) {
            dismiss()
            // The base view is still returned because onCreateView must return a View even while
            // the dialog is closing.
            return super.onCreateView(inflater, container, savedInstanceState)
        }
        // selectedValue stays -1 until this runs. dialogDataEntity is set only by create().
        selectedValue.value = dialogDataEntity.currentValue
        // Setting both from the same value leaves hasChanges() false until the user taps a
        // different option.
        initialSelection = dialogDataEntity.currentValue

        // An explicit initialIndex wins; otherwise the first item whose key equals the current
        // value is used. Out-of-range or -1 falls back to 0: keys [0, 10, 20] with current value
        // 20 give 2, value 15 gives 0, and initialIndex 7 with three items gives 0.
        selectedIndex = (dialogDataEntity.initialIndex
            ?: dialogDataEntity.items.indexOfFirst { it.first == initialSelection }).takeIf { it >= 0 && it < dialogDataEntity.items.size }
            ?: 0

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    @Composable
    override fun MainContent() {
        // The base class calls this parameterless version; it passes the stored data to the
        // content builder.
        MainContent(dialogDataEntity)
    }


    /**
     * The title comes straight from the data, so it can only be asked for after create() has set
     * it.
     */
    override fun getDialogTitle(context: Context) = dialogDataEntity.title

    companion object {
        // Фабричный метод для создания диалога
        fun <T : Entity> create(dialogDataEntity: IntegerSettingsDialogData<T>): EditDynamicRadioGroupDialogFragment<T> {
            return EditDynamicRadioGroupDialogFragment<T>().apply {
                this.dialogDataEntity = dialogDataEntity
            }
        }
    }
}
