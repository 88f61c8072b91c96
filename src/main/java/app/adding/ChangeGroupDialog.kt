package app.adding

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import app.auth.viewBinding
import app.extender.EntityLabs
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import io.reactivex.rxjava3.schedulers.Schedulers as IoSchedulers
import commondialogs.BaseDialogFragment
import commondialogs.DialogHelper
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import commondialogs.changeToSuccessWindow
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.R
import app.binding.EditGroupBinding as DialogChangeGroupBinding
import org.dorbezo.mss.model.Group
import org.dorbezo.mss.model.Keyboard
import org.dorbezo.mss.model.WebSocketResponse

/**
 * Диалог изменения группы клавиатуры
 */
class ChangeGroupDialog : BaseDialogFragment(R.layout.dialog_change_group) {

    private val binding: DialogChangeGroupBinding by viewBinding(DialogChangeGroupBinding::bind)

    /**
     * Модель клавиатуры
     */
    private var keyboard: Keyboard? = null

    /**
     * Источник зарегистрированных подписок
     */
    private var disposables = CompositeDisposable()

    /** The change last sent; sent again on resume when onPause cancelled its reply tracking. */
    private var pendingKeyboard: Keyboard? = null

    /**
     * Таблица поиска списка групп по номерам кнопок в интерфейсе пользователя
     */
    private val radioIdToGroupIndex = LinkedHashMap<Int, Int>()

// ------------------------------- Инициализация состояния диалога ------------------------------

    /**
     * Сформировать список групп, в которые можно переместить клавиатуру
     */
    private fun initGroupList() {
        addGroupRadioButtons()
    }

// ----------------------------- Назначение обработчиков для событий ----------------------------

    /**
     * Установить обработчики щелчка для всех кнопок на диалоговом окне
     */
    private fun bindClickListeners() {
        with(binding) {
            btnCancel.setOnClickListener(::onCancelClick)
            ivClose.setOnClickListener(::onCloseClick)
            btnAction.setOnClickListener(::onApplyClick)
        }
    }

    /**
     * Выполнить действия при нажатии кнопки отмены
     */
    private fun onCancelClick(view: View) =
        dismiss()


    /**
     * Выполнить действия при нажатии кнопки закрытия диалогового окна
     */
    private fun onCloseClick(view: View) =
        dismiss()

    /**
     * Обработчик события "назначить другую группы"
     */
    private fun onApplyClick(view: View) =
        applyGroupChange()

// ------------------------------- Методы для обезопашивания вызова ------------------------------

    /**
     * Показать окно ошибки с действием повтора в потоке пользовательского интерфейса
     */
    private fun postToUiThread(action: (() -> Unit), message: String? = null) {
        // With no attached activity nothing is shown.
        activity?.runOnUiThread {
            changeToFailWindow(
                onRepeatAction = action,
                hint = message
            )
        }
    }

    /**
     * Перевести диалог в режим ожидания в потоке пользовательского интерфейса
     */
    private fun dismissOnUiThread() =
        activity?.runOnUiThread(::showWaiting)

    /**
     * Перевести диалог в режим ожидания
     */
    private fun showWaiting() {
        // The waiting window uses full width and wrap height instead of the full height set in
        // onStart.
        DialogHelper.setFullWidthWrapHeight(requireDialog())
        changeToProcessWindow()
    }

    /**
     * Показать сообщение об успешном выполнении в потоке пользовательского интерфейса
     */
    private fun showErrorOnUiThread() =
        activity?.runOnUiThread(::showError)

    /**
     * Показать сообщение об успешном выполнении
     */
    private fun showError() {
        // Shows the success window.
        changeToSuccessWindow()
    }

// ------------------------------------ Создание запросов ----------------------------------------

    /**
     * Изменить группу выбранной клавиатуры
     */
    private fun applyGroupChange() {
        // keyboard is set only by newInstance; without it the apply click does nothing.
        val keyboard = this.keyboard ?: return
        val selectedRadioButtonId = binding.rgGroup.checkedRadioButtonId
        // With no checked button the id is -1, which is never a key, so the request carries group
        // -1.
        val groupIndex = radioIdToGroupIndex[selectedRadioButtonId] ?: -1
        val changedKeyboard = Keyboard(
            index = keyboard.index,
            groupsAllowed = listOf(groupIndex)
        )
        val changedGroup = changedKeyboard.groupIndexBelong
        // When the chosen group equals the current one nothing is sent and the dialog stays open.
        if (changedGroup != keyboard.groupIndexBelong) {
            // The waiting window is shown before the command goes out.
            dismissOnUiThread()
            updateKeyboard(changedKeyboard)
        }
    }

    /**
     * Обновить группу, к которой привязана клавиатура
     */
    private fun updateKeyboard(keyboard: Keyboard) {
        fun WebSocketResponse.errorDescription() =
            getLocalizedErrorDescription(requireContext())
        fun dropState() {
            disposables.dispose()
            disposables = CompositeDisposable()
        }
        // Disposes subscriptions left from an earlier attempt so retries do not stack. A new
        // container is needed because a disposed one would dispose anything added later.
        dropState()
        pendingKeyboard = keyboard
        // Registers before the command is sent, so a fast reply cannot be missed. Success is a
        // notification whose entity has this index and the requested group. The timeout sits
        // before the filter, so any notification, matching or not, restarts the 20 second count.
        disposables.add(EntityLabs.keyboardsLab.updatedItems()
            .observeOn(IoSchedulers.io())
            .timeout(20, TimeUnit.SECONDS)
            .filter {
                with(it.value) {
                    index == keyboard.index && groupIndexBelong == keyboard.groupIndexBelong
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    disposables.dispose()
                    postToUiThread({ dismissOnUiThread(); updateKeyboard(keyboard) })
                },
                onNext = {
                    disposables.dispose()
                    showErrorOnUiThread()
                }
            ))
        // Only failed replies get past the filter. The timeout comes first, so 20 seconds with no
        // reply of any kind also ends in the retry window.
        disposables.add(SubscriptionRegistry.keyboardUpdates
            .timeout(20, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter { serverReply -> serverReply.failed() }
            .subscribeBy(
                onError = {
                    disposables.dispose()
                    postToUiThread({ dismissOnUiThread(); updateKeyboard(keyboard) })
                },
                onNext = {
                    disposables.dispose()
                    val errorDescription = it.errorDescription()
                    postToUiThread({ dismissOnUiThread(); updateKeyboard(keyboard) }, errorDescription)
                }
            ))
        // Sent last, after both reply streams are listening.
        val command = WebSocketCommandBuilder.updateEntity(keyboard)
        WebSocketManager.sendCommand(command)
    }

// ------------------------------------- Отрисовка интерфейса -------------------------------------

    /**
     * Показать возможность назначения группы
     *
     * @param layoutInflater Средство чтения разметок для классов представлений
     * @param group Информация о группе
     * @param groupIndexBelong Текущий номер группы, к которой относится клавиатура
     */
    private fun addGroupRadioButton(layoutInflater: LayoutInflater, group: Group, groupIndexBelong: Int?) {
        val radioButton = layoutInflater.inflate(R.layout.view_radio_button_white, null) as RadioButton
        with(radioButton) {
            id = View.generateViewId()
            text = group.buildGroupName(requireContext())
            setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            binding.rgGroup.addView(radioButton)
        }

        // Generated view ids are the only link from the checked button back to the group index.
        radioIdToGroupIndex[radioButton.id] = group.index
        val groupIndex = group.index
        // Preselects the group the keyboard currently belongs to.
        if ((groupIndexBelong != null) && (groupIndex == groupIndexBelong)) {
            radioButton.isChecked = true
        }
    }

    /**
     * Сформировать кнопки, указывающие принадлежность к разным группам
     */
    @SuppressLint("InflateParams")
    private fun addGroupRadioButtons() {
        val keyboard = this.keyboard
        // Without a keyboard -1 is passed, so no button is preselected unless a group has index
        // -1.
        val groupIndexBelong = keyboard?.groupIndexBelong ?: -1
        val layoutInflater = LayoutInflater.from(context)
        for (group in EntityLabs.groups) {
            addGroupRadioButton(layoutInflater, group, groupIndexBelong)
        }
    }

// -------------------------- Обработчики событий жизненного цикла ------------------------------

    /**
     * Обработчик завершения жизненного цикла представления
     */
    override fun onDestroyView() {
        // dispose stops any pending request tracking once the view, which the handlers touch, is
        // gone.
        disposables.dispose()
        super.onDestroyView()
    }

    /**
     * Обработчик события подготовки к остановке работы с пользователем
     */
    override fun onPause() {
        // clear, unlike dispose, keeps the container usable. A request still awaiting its reply
        // (its subscriptions not yet disposed) is sent again on resume.
        if (disposables.size() == 0) pendingKeyboard = null
        disposables.clear()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        pendingKeyboard?.let(::updateKeyboard)
    }

    /**
     * Обработчик события начала работы с пользователем
     */
    override fun onStart() {
        super.onStart()
        DialogHelper.setFullHeight(requireDialog())
    }

// --------------------------------------- Обработчики событий --------------------------------------------

    /**
     * Обработчик формирования представления
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog recreated by the system was not built through newInstance and has no keyboard, so it closes itself.
        if (keyboard == null) {
            dismiss()
            return
        }
        bindClickListeners()
        initGroupList()
    }

// ------------------------------------- Создание диалога ---------------------------------------

    companion object {

        /**
         * Создать новый диалог управления группами, в которые можно поместить клавиатуру
         */
        fun newInstance(
            keyboard: Keyboard
        ): ChangeGroupDialog {
            val changeGroupDialog = ChangeGroupDialog()
            with(changeGroupDialog) {
                this.keyboard = keyboard
            }
            return changeGroupDialog
        }
    }
}
