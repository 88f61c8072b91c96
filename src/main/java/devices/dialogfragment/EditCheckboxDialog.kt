package devices.dialogfragment

import android.os.Bundle
import android.view.View
import app.adding.CheckGroupAdapter
import app.auth.viewBinding
import app.extender.EntityNotifiers
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import commondialogs.BaseDialogFragment
import commondialogs.DialogHelper
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import commondialogs.changeToSuccessWindow
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import org.dorbezo.mss.R
import app.binding.OperationModeDialogBinding as DialogEditCheckboxBinding
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.SettingType
import org.dorbezo.mss.model.SettingsObject
import org.dorbezo.mss.model.SettingsProvider
import org.json.JSONArray
import org.json.JSONObject
import app.auth.JsonUtil
import java.util.concurrent.TimeUnit

/**
 * Универсальный диалог для редактирования настроек типа Checkbox.
 *
 * Поддерживает:
 * - Множественный выбор из значений настройки
 * - Значение [-1] при выборе всех пунктов у настроек типа CheckBoxWithMinusOne
 * - Исключение значения 0 из сохраняемого списка
 *
 * @param T Тип Entity
 *
 * @constructor По возможности использовать [create] factory-метод
 */
class EditCheckboxDialog<T: Entity> : BaseDialogFragment(R.layout.dialog_edit_checkbox) {
    // region Factory
    companion object Factory {
        /**
         * Factory для создания диалога.
         * @param entity Объект устройства
         * @param setting Настройка устройства
         * @param entityUpdater Опциональный updater для кастомной логики сохранения
         * @param selectedValuesProvider Опциональный provider для кастомной логики извлечения selected values
         */
        fun <T: Entity> create(
            entity: T,
            setting: SettingsObject,
            entityUpdater: ((T, List<Int>) -> T)? = null,
            selectedValuesProvider: ((T) -> List<Int>)? = null
        ): EditCheckboxDialog<T> {
            // All lateinit fields are set here, and setupUi reads them, so the dialog must be
            // built through create.
            val dialog = EditCheckboxDialog<T>()
            dialog._entity = entity
            dialog._setting = setting
            dialog._entityUpdater = entityUpdater
            dialog._selectedValuesProvider = selectedValuesProvider
            return dialog
        }

    }
    //endregion

    //region Fields
    private val binding: DialogEditCheckboxBinding by viewBinding(BindingFunction)
    /** Объект устройства для редактирования */
    private lateinit var _entity: T
    /** Опциональная функция для кастомного обновления entity (для сложных настроек) */
    private var _entityUpdater: ((T, List<Int>) -> T)? = null
    /** Опциональная функция для получения selected values (для сложных настроек) */
    private var _selectedValuesProvider: ((T) -> List<Int>)? = null
    /** Настройка устройства */
    private lateinit var _setting: SettingsObject
    /** Адаптер для отображения чекбоксов */
    private lateinit var _adapter: CheckGroupAdapter
    //endregion

    private object BindingFunction: (View) -> DialogEditCheckboxBinding {
        override fun invoke(p1: View): DialogEditCheckboxBinding {
            return DialogEditCheckboxBinding.bind(p1)
        }

    }

    /** Контейнер для RxJava подписок */
    private var _disposables = CompositeDisposable()

    /** Текущие выбранные значения */
    private var _selectedValues: Map<Int, Boolean> = linkedMapOf()

    //region Building Entity
    private fun buildEntity(): T {
        // A custom updater takes precedence. Otherwise the entity is rebuilt from JSON holding
        // only "index" and this setting's field. With index 5 and keys 1 and 3 checked, that is
        // {"index":5,"<fieldName>":[1,3]}.
        return _entityUpdater?.invoke(_entity, getSelectedValueList())
            ?: run {
                val jsonEntity = JSONObject().apply {
                    put("index", _entity.index)
                    put(_setting.fieldName, JSONArray(getSelectedValueList()))
                }
                JsonUtil.fromJson(jsonEntity.toString(), _entity.javaClass)
            }
    }

    /**
     * Получает список выбранных значений для настройки.
     * @return Список выбранных значений ([-1], если отмечены все значения и тип настройки CheckBoxWithMinusOne, иначе все выбранные ключи, кроме 0)
     */
    private fun getSelectedValueList(): List<Int> {
        // The name notwithstanding, this branch runs when every value is checked (or the map is
        // empty). For CheckBoxWithMinusOne that is stored as [-1]; otherwise the checked keys are
        // stored, without 0.
        return if (isNoneSelected()) {
            if (_setting.type == SettingType.CheckBoxWithMinusOne) listOf(-1) else collectSelectedKeys()
        } else {
            collectSelectedKeys()
        }
    }
    //endregion

    //region UI Setup
    private fun setupUi() {
        val entries = _setting.dynamicValuesWithNamesDescriptions(_entity)
        val selectedValues = _selectedValuesProvider?.invoke(_entity)
            ?: SettingsProvider.extractCurrentValueList(_entity, _setting.fieldName)
        // A stored -1 means every option is selected. The adapter receives this as a flag.
        val isNoneSelected = selectedValues.contains(-1)
        val callBack: (Map<Int, Boolean>) -> Unit ={
            _selectedValues = it
            updateSaveButtonState(it)
        }
        // Options are shown in ascending key order.
        val sortedEntries = entries.entries.sortedBy { it.key }
        _adapter = CheckGroupAdapter(
            defaultChecked = isNoneSelected,
            allowedValues = selectedValues,
            changesNotifier = callBack,
            values = sortedEntries,
            hasSelectAll = _setting.type == SettingType.CheckBoxWithMinusOne
        )
        binding.tvTitle.text = _setting.title
        _setting.hint?.let {
            binding.tvHint.text = it
            binding.tvHint.visibility = View.VISIBLE
        }
        binding.rvGroups.adapter = _adapter
    }

    /**
     * Проверяет, отмечены ли все значения.
     * @return true если все значения выбраны или список значений пуст
     */
    private fun isNoneSelected() = _selectedValues.all { it.value }

    /**
     * Собирает выбранные ключи, исключая 0.
     * @return Список выбранных ключей
     */
    private fun collectSelectedKeys(): List<Int> =
        _selectedValues
            .filter { it.value && it.key != 0 }
            .keys
            .toList()

    /**
     * Обработчик нажатия кнопки "Сохранить".
     */
    private fun onSaveClicked(){
        val entity = buildEntity()
        // When nothing changed, nothing is sent and the dialog stays open.
        if (hasChanges(entity)) saveEntity(entity)
    }

    /**
     * Обновляет состояние кнопки сохранения.
     * @param selectedKeys Текущие выбранные значения
     */
    private fun updateSaveButtonState(selectedKeys: Map<Int, Boolean>) {
        val allPossibleValues = _setting.dynamicValuesWithNamesDescriptions(_entity)
        val allPossibleValuesSize = allPossibleValues.entries.sortedBy { it.key }.size
        val entitySelectedValues = selectedKeys
            .filter { it.key != 0 && it.value }
        // Checking every option counts as "all". With 3 options and keys 1, 2, 3 checked, the
        // state is [-1].
        val stateSelectedValues = if (allPossibleValuesSize == entitySelectedValues.size) {
            listOf(-1)
        } else {
            entitySelectedValues.keys.toList()
        }
        // The button stays disabled when the state equals the stored value. That is the case if
        // both are [-1], or if they hold the same keys in any order. Example: stored [2, 3] and
        // checked {2, 3} gives disabled.
        val sameWithAllSelected = stateSelectedValues.contains(-1) &&
            (_selectedValuesProvider?.invoke(_entity)
                ?: SettingsProvider.extractCurrentValueList(_entity, _setting.fieldName))
                .contains(-1)
        val stateWithAllSelectedSame = stateSelectedValues.size == (_selectedValuesProvider?.invoke(_entity)
            ?: SettingsProvider.extractCurrentValueList(_entity, _setting.fieldName)).size &&
            (_selectedValuesProvider?.invoke(_entity)
                ?: SettingsProvider.extractCurrentValueList(_entity, _setting.fieldName))
            .containsAll(stateSelectedValues)
        val isSelectedNoneValid = sameWithAllSelected || stateWithAllSelectedSame
        // A null limit means unlimited. The count includes key 0. With a limit of 2 and 3 boxes
        // checked, the button is disabled.
        val maxChoices = _setting.maxCheckBoxChoices ?: Int.MAX_VALUE
        val selectedCount = selectedKeys.filter { it.value }.size
        val hasSelections = selectedCount <= maxChoices
        // CheckBoxWithZeroAllowed lets the button be enabled with nothing checked.
        val hasAnySelection = selectedKeys.containsValue(true) ||
                _setting.type == SettingType.CheckBoxWithZeroAllowed

        // The order matters: an unchanged state or too many choices disables the button before any
        // selection is considered.
        val isEnabled = when {
            isSelectedNoneValid -> false
            !hasSelections -> false
            hasAnySelection -> true
            else -> false
        }

        binding.btnEditOperationModeAction.isEnabled = isEnabled
        binding.btnEditOperationModeAction.alpha = if (isEnabled) 1.0f else 0.3f
    }
    //endregion

    //region Click Listeners
    private fun setupClickListeners() {
        binding.ivEditFieldClose.setOnClickListener { dismiss() }
        binding.includeBtnEditOperationModeCancel.setOnClickListener { dismiss() }
        binding.btnEditOperationModeAction.setOnClickListener { onSaveClicked() }
    }
    //endregion

    //region Error Handling and Retry
    /**
     * Универсальный метод для retry с обработкой ошибок.
     * @param originalAction Функция для повторного выполнения
     * @param errorText Сообщение об ошибке (опционально)
     */
    private fun runWithErrorHandling(
        originalAction: () -> Unit,
        errorText: String? = null
    ) {
        changeToFailWindow(
            onRepeatAction = originalAction,
            hint = errorText
        )
    }
    //endregion

    //region Subscriptions
    /**
     * Подписка на обновления устройства.
     * @param entity Объект устройства для мониторинга
     */
    private fun subscribeForUpdates(entity: T) {
        // Succeeds only on a device update whose value for this setting matches what was sent.
        // Both lists are sorted, so order does not matter. The 20 s timeout comes before the
        // filter, so non-matching updates also restart the timer. A timeout shows the fail window,
        // whose retry resends the same entity.
        val flowable = EntityNotifiers.getDeviceUpdateSubject(entity)
            .subscribeOn(Schedulers.io())
            .timeout(20, TimeUnit.SECONDS)
            .observeOn(Schedulers.io())
            .filter {
                if (_selectedValuesProvider != null) {
                    val selectedValues = _selectedValuesProvider!!.invoke(entity).sorted()
                    val valuesFromEvent = _selectedValuesProvider!!.invoke(it.value).sorted()
                    selectedValues == valuesFromEvent
                } else {
                    val selectedValues = SettingsProvider.extractCurrentValueList(entity, _setting.fieldName).sorted()
                    val valuesFromEvent = SettingsProvider.extractCurrentValueList(it.value, _setting.fieldName).sorted()
                    selectedValues == valuesFromEvent
                }
            }.observeOn(AndroidSchedulers.mainThread())
        // A match disposes the container, which also cancels the failure watcher, so no fail
        // window can replace the success window.
        _disposables.add(
            flowable.subscribeBy(
                onError = {
                    runWithErrorHandling(
                        originalAction = {
                            saveEntity(entity)
                        }
                    )
                },
                onNext = {
                    changeToSuccessWindow()
                    _disposables.dispose()
                }
            )
        )
    }

    /**
     * Подписка на ошибки от WebSocket соединения.
     * @param entity Объект устройства для мониторинга
     */
    private fun subscribeToEntityUpdates(entity: T) {
        // Only failed results pass through. If no result arrives within 20 s, the timeout error
        // also shows the fail window.
        val flowable =
            SubscriptionRegistry.getEntityUpdates(entity)
                .timeout(20, TimeUnit.SECONDS)
                .filter { it.failed() }
                .observeOn(AndroidSchedulers.mainThread())
        // Both outcomes dispose the whole container, which also stops the success watcher, so only
        // the fail window stays shown.
        _disposables.add(
            flowable.subscribeBy(
                onError = {
                    _disposables.dispose()
                    runWithErrorHandling(
                        originalAction = {
                            saveEntity(entity)
                        },
                    )
                },
                onNext = {
                    _disposables.dispose()
                    runWithErrorHandling(
                        originalAction = {
                            saveEntity(entity)
                        },
                        errorText = it.getLocalizedErrorDescription(requireContext())
                    )
                }
            )
        )
    }
    //endregion

    //region Save Entity
    /**
     * Сохраняет entity через WebSocket соединение.
     * @param entity Объект для сохранения
     */
    private fun saveEntity(entity: T) {
        // The process and result windows use wrap height, unlike the full height set in onStart.
        DialogHelper.setFullWidthWrapHeight(dialog)
        changeToProcessWindow()
        // A disposed CompositeDisposable also disposes anything added to it later, so a new
        // container is created before the two watchers are subscribed. The retry action calls this
        // method again on the same container.
        _disposables.dispose()
        _disposables = CompositeDisposable()
        subscribeToEntityUpdates(entity)
        subscribeForUpdates(entity)
        val json = WebSocketCommandBuilder.updateEntity(entity)
        WebSocketManager.sendCommand(json)
    }
    //endregion

    /**
     * Проверяет, изменились ли данные.
     * @param entity Объект с новыми данными
     * @return true если есть изменения
     */
    private fun hasChanges(entity: T): Boolean {
        val oldEntity = _selectedValuesProvider?.invoke(_entity)
            ?: SettingsProvider.extractCurrentValueList(_entity, _setting.fieldName)
        val newValues = _selectedValuesProvider?.invoke(entity)
            ?: SettingsProvider.extractCurrentValueList(entity, _setting.fieldName)
        // An empty list is not treated as a change unless the setting is CheckBoxWithZeroAllowed.
        if (newValues.isEmpty() && _setting.type != SettingType.CheckBoxWithZeroAllowed) return false
        // Compares the lists as sets of values, so reordering alone is not a change.
        return newValues.size != oldEntity.size || !newValues.containsAll(oldEntity)
    }

    //region Lifecycle
    override fun onDestroyView() {
        // Disposing here stops callbacks from touching the binding after the view is gone.
        _disposables.dispose()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        DialogHelper.setFullHeight(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUi()
        setupClickListeners()
    }
    //endregion
}
