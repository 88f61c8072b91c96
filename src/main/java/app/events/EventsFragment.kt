package app.events

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.auth.AlarmEventParser
import app.auth.AuthorizedUser
import app.auth.SessionStore
import app.auth.getActivityFragmentManager
import app.binding.HistoryBinding
import app.events.RequestGetEvents.EventCategory as EventCode
import app.extender.EntityLabs
import app.network2.ApiProvider as ApiClients
import app.ui.eventimage.EventImageDialogFragment
import app.ui.eventimage.PanicLocationDialog
import app.ui2.EngineerFragment
import app.ui2.observeOnMain
import commondialogs.DialogHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.dorbezo.mss.R
import org.dorbezo.mss.events.Location
import org.dorbezo.mss.model.PictureSetDownloadInfoRequest
import org.dorbezo.mss.runOnUiThread
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

/**
 * Фрагмент списка событий панели (лента событий).
 * 
 * Отображает:
 * - Список событий с подгрузкой при прокрутке и pull-to-refresh
 * - Фильтрация по категориям событий
 * - Поддержка изображений событий (состояние наборов изображений обновляется каждые 5 секунд)
 */
class EventsFragment : EngineerFragment(), CoroutineScope {

    /**
     * This getter reads the job field on every access, so coroutines launched after
     * resumeFunctionLoop replaces the job attach to the new one.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private var binding: HistoryBinding? = null
    /**
     * This is null whenever there is no view, or when the adapter is not an EventsAdapter.
     */
    val eventsAdapter: EventsAdapter? get() = binding?.rvHistory?.adapter as? EventsAdapter
    /**
     * This is valid only between onCreateView and onDestroyView, and throws a NullPointerException
     * outside that span.
     */
    private val bnd get() = binding!!

    private var pictureStateSubscription: Disposable? = null

    private val disposables = CompositeDisposable()

    /**
     * Информация об обновляемом изображении.
     */
    data class PictureUuidInfo(val uuid: String, val timestamp: Long)

    /** Включенные категории событий (те, которые показываются пользователю). */
    private var enabledCategories: Map<EventCode, Boolean> = mapOf(
        EventCode.Support to true,
        EventCode.AlarmsRestores to true,
        EventCode.TroubleRestores to true,
        EventCode.ArmDisarm to true,
        EventCode.Service to true
    )

    /** UUID наборов изображений, которые больше не нужно запрашивать. */
    private val updatedPictureUuids = mutableSetOf<String>()

    /**
     * Основная задача корутин для управления жизненным циклом.
     *
     * @see resumeFunctionLoop
     */
    private var job: Job = Job()

    /**
     * Возвращает список включенных категорий событий для загрузки с сервера.
     *
     * @return Коллекция кодов категорий событий.
     */
    private val enabledCategoriesLoadFromServer: List<EventCode>
        get() = enabledCategories.filterValues { enabled -> enabled }.map { it.key }

    /**
     * Начинает функцию цикла для периодического обновления изображений.
     *
     * Цикл выполняется каждые 5 секунд.
     */
    private fun startFunctionLoop() {
        // The first picture refresh happens one COPY_DELAY after start, not at once. The loop ends
        // when onStop cancels the job's children.
        launch {
            while (isActive) {
                delay(COPY_DELAY)
                asyncPictureStateUpdate()
            }
        }
    }

    /**
     * Возобновляет функцию цикла.
     *
     * Вызывается в onResume для восстановления работы цикла обновления.
     *
     * @see startFunctionLoop
     */
    private fun resumeFunctionLoop() {
        // onDestroy is the only place that cancels the job itself, and a cancelled Job never runs
        // new children, so it is replaced here. After onStop the job is still active because only
        // its children were cancelled, so the same job is reused.
        if (job.isCancelled) {
            job = Job()
        }
        startFunctionLoop()
    }

    /**
     * Передаёт события в адаптер событий.
     *
     * @param eventsAdapter Адаптер событий для обновления.
     * @param events        Новый список событий.
     */
    private fun refreshAdapterItems(eventsAdapter: EventsAdapter?, events: Collection<EventData>) {
        if (eventsAdapter == null) {
            return
        }

        // Создаём список новых событий
        val newEvents = mutableListOf<EventData>()
        newEvents.addAll(events)
        
        // requireContext() would throw for a detached fragment, so the update is dropped instead.
        if (context == null) return
        eventsAdapter.setEvents(requireContext(), newEvents)

        // The refresh is posted through the activity and skipped when the fragment has no
        // activity.
        activity?.runOnUiThread {
            enableRefresh()
        }
    }

    /**
     * Включает возможность pull-to-refresh.
     */
    private fun enableRefresh() {
        binding?.srlHistory?.isEnabled = true
    }

    /**
     * Корутинное обновление состояния изображений для событий адаптера.
     *
     * @see EventsAdapter.getEvents
     */
    private suspend fun asyncPictureStateUpdate() = withContext(coroutineContext) {
        // With no view the adapter is null, the set is empty, and no request is sent.
        val eventsCopy = eventsAdapter?.getEvents() ?: emptySet()
        downloadPictureInfo(eventsCopy) {}
    }

    /**
     * Преобразует события в список информации об изображениях.
     *
     * Оставляет только события с установленными pictureSetUuid и временем.
     *
     * @param list Список событий.
     * @return Список информации об изображениях.
     */
    private fun toPictureUuidInfos(list: Set<EventData>): List<PictureUuidInfo> {
        return list
            .mapNotNull { e ->
                val pUUID = e.extra?.pictureSetUUID
                val time = e.timestamp
                if (pUUID == null || time == null) {
                    null
                } else PictureUuidInfo(pUUID, time)
            }
    }

    /**
     * Загружает информацию об изображениях с сервера.
     *
     * @param events Набор событий для загрузки изображений.
     * @param then   Колбэк для выполнения после загрузки.
     */
    private fun downloadPictureInfo(events: Set<EventData>, then: () -> Unit) {
        AuthorizedUser.requireToken {
            // Each picture set is requested on every tick until it is either marked out of time
            // after a good response or reported as DownloadQueued.
            val existPictureUuids =
                toPictureUuidInfos(events).filterNot { it.uuid in updatedPictureUuids }
            val request = PictureSetDownloadInfoRequest(existPictureUuids.map { r -> r.uuid })
            // изображения событий, которые уже не считаются недавними
            val outOfTime = existPictureUuids.filterNot { r -> isRecent(r.timestamp) }.map { r -> r.uuid }
            // With nothing to ask for, no request is made, but then() still runs so the caller's
            // adapter refresh is never skipped.
            if (request.picturesSetUuids.isEmpty()) {
                then()
                return@requireToken  // подходящие события не найдены
            }
            // This field keeps only the latest request. Every request is also added to
            // disposables, which onDestroyView clears.
            pictureStateSubscription = ApiClients.createFileApi()
                .getPictureInfos(token = it, request = request)
                .subscribeOn(Schedulers.io())
                .timeout(20, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { then() },
                    onSuccess = { result ->
                        val copy = result.body()?.result
                        val lCnt = context
                        // Помечаем как обновлённые только если сервер вернул без ошибок.
                        if (result.isSuccessful && result.body()?.isAnyError != true) {
                            // Old sets stop being polled only after a response with no error. A
                            // failed or timed-out request leaves them eligible for the next tick.
                            // A null body or a null isAnyError counts as no error here.
                            updatedPictureUuids.addAll(outOfTime)
                        }
                        then()

                        if (copy.isNullOrEmpty() || lCnt == null) {
                            return@subscribeBy // результатов нет или фрагмент отвязан от контекста
                        }

                        eventsAdapter?.updatePictureSetStates(copy)
                        for (pictureSetState in copy) {
                            // The timestamp comes from the adapter's current events. A set whose
                            // event is no longer in the adapter is not marked, so it is requested
                            // again on the next tick.
                            val timestamp = eventsAdapter?.getEvents()?.find { it.extra?.pictureSetUUID == pictureSetState.pictureSetUuid }?.timestamp

                            // Наборы в состоянии DownloadQueued больше не запрашиваем
                            if (timestamp != null && pictureSetState.toPictureSetState(timestamp) is DownloadQueued) {
                                updatedPictureUuids.add(pictureSetState.pictureSetUuid)
                            }
                        }
                    }).also { d -> disposables.add(d) }
        }
    }

    /**
     * Обрабатывает результат загрузки событий.
     *
     * @param eventsAdapter Адаптер событий.
     * @param binding       Binding фрагмента.
     * @param events        Полученные события.
     */
    private fun onEventsCollected(
        eventsAdapter: EventsAdapter?,
        binding: HistoryBinding,
        events: Collection<EventData>
    ) {
        // Current and newly fetched events are merged so picture state is fetched for both before
        // the new page reaches the adapter.
        val copyOfEvents = eventsAdapter?.getEvents() ?: emptySet()

        // Загружаем изображения для всех событий (существующих + новых)
        val all = copyOfEvents + events

        // The adapter update and progress hiding wait until the picture info step finishes. That
        // is immediate when no set qualifies, and otherwise up to the 20 s timeout.
        downloadPictureInfo(all) {
            refreshAdapterItems(eventsAdapter, events)

            binding.progressBar.visibility = View.GONE
            // When the adapter is null the empty-list message stays hidden.
            if (eventsAdapter != null && eventsAdapter.itemCount == 0) {
                // Если адаптер вообще пустой - показываем сообщение, что событий нет.
                binding.tvNoEvents.visibility = View.VISIBLE
            } else {
                binding.tvNoEvents.visibility = View.GONE
            }
        }
    }

    /**
     * Загружает события с сервера.
     */
    private fun loadNewEvents() {
        // Binding and adapter are read once, at call time, and the fetch callback uses these
        // instances. Reading bnd later would throw once onDestroyView has nulled binding.
        val binding = bnd
        val adapter = eventsAdapter
        val doAfterFetch: (Collection<EventData>) -> Unit =
            { events -> onEventsCollected(adapter, binding, events) }
        // Without a context, or with no serial from either source, nothing is fetched.
        val ctx1 = context ?: return
        // Серийный номер из настроек панели, иначе из сохранённой сессии
        val actSerial = EntityLabs.getPanelSettings()?.serial
            ?: SessionStore.getSession(ctx1)?.accountPanelData?.serialNumber?.toLong()
            ?: return
        // anchor is the number of events the adapter already holds, and 0 for a fresh list, so
        // successive calls continue from the end of the list.
        EventRepository.fetchEvents(
            deviceID = actSerial,
            consumer = doAfterFetch,
            recordLimit = PAGINATION_SIZE,
            filters = enabledCategoriesLoadFromServer,
            offset = adapter?.getEventCount() ?: 0
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = HistoryBinding.inflate(inflater, container, false)
        return bnd.root
    }

    /**
     * Уничтожение.
     *
     * Освобождает все ресурсы: отменяет цикл корутин, очищает подписки.
     */
    override fun onDestroy() {
        // dispose() is final, and anything added afterwards is disposed at once. onDestroyView
        // uses clear() instead, so a re-created view can add new subscriptions.
        disposables.dispose()
        super.onDestroy()
        job.cancel()
        updatedPictureUuids.clear()
    }

    /**
     * Уничтожение представления.
     *
     * Очищает подписки и освобождает биндинг.
     */
    override fun onDestroyView() {
        // clear() keeps the composite usable for the next onViewCreated.
        disposables.clear()

        super.onDestroyView()
        pictureStateSubscription?.dispose()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        resumeFunctionLoop()
    }

    override fun onStop() {
        super.onStop()
        // This cancels only the picture polling loop and keeps the job active, so onResume can
        // launch a new loop on it.
        job.cancelChildren()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        setupListeners()
    }

    /**
     * Настраивает слушатели.
     *
     * Настраивает pull-to-refresh, подписку на настройки панели и кнопку фильтра.
     */
    private fun setupListeners() {
        setupRefreshLayout()

        // Every panel settings emission triggers a load that continues from the current event
        // count.
        disposables.add(
            EntityLabs.panelSettingsLab.selectionSubject.observeOnMain().subscribeBy(
                onNext = {
                    loadNewEvents()
                }
            )
        )

        bnd.fabFilter.setOnClickListener { onFilterClicked(it) }
    }

    /**
     * Открывает диалог фильтра категорий событий.
     */
    private fun onFilterClicked(v: View) {
        val filterDialog = FilterDialogFragment.create(enabledCategories)
        { isChanged: Map<EventCode, Boolean> ->
            enabledCategories = isChanged
            eventsAdapter?.resetFilter(enabledCategoriesLoadFromServer)
        }
        DialogHelper.showDialogFragment(filterDialog, getActivityFragmentManager())
    }

    /**
     * Инициализирует список событий и запускает первую загрузку.
     */
    private fun initView() {
        setHasOptionsMenu(true)
        setupRecyclerView()
        loadNewEvents()
    }

    /**
     * Настраивает RecyclerView.
     *
     * Создаёт и настраивает адаптер, добавляет декораторы и слушатели скролла.
     */
    private fun setupRecyclerView() {
        val eventCodes = enabledCategoriesLoadFromServer
        // The adapter calls back into loadNewEvents and the two dialog openers.
        val adapter = EventsAdapter(eventCodes, ::loadNewEvents, ::openPanicLocation, ::openEventPictures)
        bnd.rvHistory.adapter = adapter
        val eventsAdapter = bnd.rvHistory.adapter as EventsAdapter
        val newDecorator = StickyHeaderDecoration(eventsAdapter)
        bnd.rvHistory.addItemDecoration(newDecorator)
        // The layout manager must be set in the layout, or this throws.
        val layoutManager = bnd.rvHistory.layoutManager!!
        setupScrollListener(layoutManager)
    }

    /**
     * Настраивает слушатель скролла.
     *
     * @param layoutManager Менеджер раскладки RecyclerView.
     */
    private fun setupScrollListener(layoutManager: RecyclerView.LayoutManager) {
        val binding = bnd
        binding.rvHistory.addOnScrollListener(
            object : EndlessScrollListener(layoutManager) {
                override fun onLoadMore(page: Int, totalItemsCount: Int) {
                    // Pull-to-refresh is off while a page loads. refreshAdapterItems turns it back
                    // on once the events reach the adapter.
                    binding.srlHistory.isEnabled = false
                    loadNewEvents()
                }
            })
    }

    /**
     * Настраивает pull-to-refresh.
     */
    private fun setupRefreshLayout() {
        val binding = bnd

        // The refresh fetch may deliver null, which is treated as an empty list both for the
        // picture request and for the adapter.
        val onEventsCollected: (Collection<EventData>?) -> Unit = { events ->
            val copyOfEvents = eventsAdapter?.getEvents() ?: emptySet()

            val all = copyOfEvents + (events ?: listOf())

            downloadPictureInfo(all) {
                refreshAdapterItems(eventsAdapter, events ?: ArrayList())

                runOnUiThread {
                    if (isAdded) {
                        binding.srlHistory.isRefreshing = false
                        binding.rvHistory.scrollToPosition(0)
                    }
                }
            }
        }

        binding.srlHistory.setOnRefreshListener {
            // The serial may be null here, and no anchor is passed, unlike in loadNewEvents.
            EventRepository.fetchEventsOrElse(
                deviceId = EntityLabs.getPanelSettings()?.serial,
                consumer = onEventsCollected,
                size = PAGINATION_SIZE,
                actionIfFail = { runOnUiThread { binding.srlHistory.isRefreshing = false } },
                filters = enabledCategoriesLoadFromServer
            )
        }
    }

    /**
     * Открывает диалог с изображениями события.
     *
     * @param pictureSet UUID набора изображений.
     * @param date       День события.
     * @param time       Время события.
     * @param group      Группа события.
     * @param title      Заголовок диалога.
     */
    private fun openEventPictures(
        pictureSet: String?,
        date: String,
        time: String,
        group: String,
        title: String
    ) {
        val imageFragment = EventImageDialogFragment
            .newInstance(pictureSet, date, time, group, title)
        DialogHelper.showDialogFragment(imageFragment, getActivityFragmentManager())
    }

    /**
     * Открывает диалог с местоположением паники.
     *
     * @param location Координаты местоположения.
     */
    private fun openPanicLocation(location: Location?) {
        val locationFragment = PanicLocationDialog.newInstance(location ?: return)
        DialogHelper.showDialogFragment(locationFragment, getActivityFragmentManager())
    }

    companion object {

        /** Задержка между операциями обновления (5 секунд). */
        private const val COPY_DELAY: Long = 5_000L

        /** Максимальный возраст события, при котором оно считается недавним (15 минут). */
        private const val VISIBLE_MEMORY_LIMIT_MILLIS = 15 * 60_000

        /** Размер страницы для пагинации. */
        private const val PAGINATION_SIZE = 20

        /**
         * Возвращает категорию события по диапазонам его кода.
         *
         * @param event Событие.
         * @return Категория события.
         */
        private fun getEventType(event: EventData): EventCategory {
            // The first category, in declaration order, whose ranges contain the code wins. A null
            // code returns Unknown at once through a non-local return from the lambda.
            return EventCategory.values().firstOrNull {
                it.range.any { type -> type.contains(event.code ?: return EventCategory.Unknown) }
            } ?: EventCategory.Unknown
        }

        /**
         * Возвращает иконку для события по его типу.
         *
         * @param e Событие.
         * @return Drawable с иконкой или null.
         */
        private fun getIconDrawable(context: Context, e: EventData): Drawable? {
            return ContextCompat.getDrawable(context, getIconResId(e))
        }

        /**
         * Возвращает идентификатор ресурса иконки для события.
         *
         * Сначала иконка выбирается по категории, затем переопределяется по конкретному коду события.
         *
         * @param e Событие.
         * @return ID ресурса drawable.
         */
        private fun getIconResId(e: EventData): Int {
            val eventCategory = getEventType(e)

            val alarmType = AlarmEventParser.getAlarmType(e.codeRemainder)
            var iconRes =
                when (eventCategory) {
                    EventCategory.Issue -> R.drawable.ic_warning_orange
                    EventCategory.Alarm -> R.drawable.alarm_sensor
                    EventCategory.Restore -> R.drawable.alarm_sensor_ok
                    EventCategory.Action -> R.drawable.ic_info_grey
                    EventCategory.Unknown -> R.drawable.ic_info_yellow
                    else -> {
                        // Within the else branch, codeDigit 1 takes precedence over the Arm alarm
                        // type.
                        if (eventCategory == EventCategory.Arm && e.codeDigit == 1.toByte()) {
                            R.drawable.ic_arm_no
                        } else if (eventCategory == EventCategory.Arm && alarmType == AlarmEventParser.AlarmType.Arm) {
                            R.drawable.ic_arm_full
                        } else {
                            R.drawable.ic_info_yellow
                        }
                    }
                }

            // Specific codes override the category icon. There is no else branch, so any other
            // code keeps the icon chosen above.
            when (e.codeRemainder) {

                1350 -> iconRes = R.drawable.globus_no_connect
                3350 -> iconRes = R.drawable.globus_connect

                20005, in 20013..20015, in 20021..20024, in 20028..20031, 20040, in 20095..20099,
                20044, 20056, 20057, 20058, 20090, 20091, 20109, 20110, 20114,
                20127, 20140, 20141 -> iconRes = R.drawable.tab_user

                in 20183..20188, 20085, 20033, 20011, 20012 -> iconRes = R.drawable.ic_engineer

                in 1570..1573, 11570 -> iconRes = R.drawable.ic_skip_button_orange
                in 3570..3573, 13570 -> iconRes = R.drawable.ic_skip_button_green

                1137, 1341, 1383, 11302, 11305 ->
                    iconRes = R.drawable.ic_tamper_divided_orange
                11170 -> iconRes = R.drawable.ic_hammer_red
                13170 -> iconRes = R.drawable.ic_hammer_green

                3137, 3341, 3383, 13302, 13305, 20117, 20119, 20121, 20123, 20160 ->
                    iconRes = R.drawable.ic_tamper_solid_green

                3356, 13301, 13304, 20137, 13310, 13311, 13312 ->
                    iconRes = R.drawable.ic_wifi_green
                1356, 11301, 11304, 20136, 11310, 11311, 11312 ->
                    iconRes = R.drawable.ic_wifi_orange

                3333, 3380 -> iconRes = R.drawable.ic_signal_5_green
                1333, 1380 -> iconRes = R.drawable.ic_signal_unknown

                11308 -> iconRes = R.drawable.ic_sim_card_off
                11309 -> iconRes = R.drawable.ic_wired_link_off
                13308 -> iconRes = R.drawable.ic_sim_card_on
                13309 -> iconRes = R.drawable.ic_wired_link_on
                1158, 1159 -> iconRes = R.drawable.ic_temperature_red
                3158, 3159 -> iconRes = R.drawable.ic_temperature_green

                20118, 20120, 20122, 20124, 20161 -> iconRes = R.drawable.ic_tamper_solid_grey

                1301, 1312, 1337, 11313, 20150, 11307 -> iconRes = R.drawable.ic_power_point_crossed_orange
                3301, 3312, 3337, 13313, 20151, 20152, 13307 -> iconRes = R.drawable.ic_power_on
                3302, 3311, 3338, 3384, 13303, 13306 -> iconRes = R.drawable.ic_battery_5
                1302, 1311, 1338, 1384, 11303, 11306 -> iconRes = R.drawable.ic_battery_low

                1120 -> iconRes = R.drawable.ic_sos_red

                3441 -> iconRes = R.drawable.ic_arm_part
            }
            return iconRes
        }

        /**
         * Строит элемент списка для адаптера.
         *
         * Если событие является заголовком, создаёт элемент-заголовок,
         * иначе создаёт элемент с полной информацией о событии.
         *
         * @param context Контекст приложения.
         * @param item    Событие для преобразования.
         * @return Элемент списка для отображения.
         */
        fun buildEventItem(context: Context, item: EventWrapper): HistoryEntity {
            // Both the event and its timestamp must be non-null, for headers as well as items, or
            // this throws.
            val time = Date(item.event!!.timestamp!!)
            return if (item.header) {
                val headerGeneral = EventTextBuilder.getDateLabel(context, time)
                val headerDay = EventTextBuilder.getWeekdayName(time)
                var timestamp = item.event.timestamp!!
                val headerLocation = item.event.extra?.location
                HistoryEntity(headerGeneral, headerDay, header = true, timestamp = timestamp, isNeedDynamicUpdate = false, location = headerLocation)

            } else {
                val timeText = formatTime(time)
                val icon = getIconDrawable(context, item.event)
                var timestamp = item.event.timestamp!!
                val event = EventTextBuilder.getEventTextStream(context, item.event)
                val eventText = EventTextBuilder.getEventTextFor(context, item.event)
                // Only account event codes are flagged for dynamic text updates. Headers are never
                // flagged.
                val isNeedDynamicUpdate = EventTextBuilder.isAccountEventCode(item.event.rawCode)
                var itemLocation = item.event.extra?.location
                var pictureSetUUID = item.event.extra?.pictureSetUUID
                HistoryEntity(time = timeText, event = event, icon = icon, header = false, timestamp = timestamp, eventText = eventText, isNeedDynamicUpdate = isNeedDynamicUpdate, location = itemLocation, pictureSetUUID = pictureSetUUID)
            }
        }

        /**
         * Проверяет, является ли событие "недавним".
         *
         * @param eventTimeMillis Время события в миллисекундах.
         * @return true, если событие произошло менее VISIBLE_MEMORY_LIMIT_MILLIS назад.
         */
        fun isRecent(eventTimeMillis: Long): Boolean =
            (System.currentTimeMillis() - eventTimeMillis) < VISIBLE_MEMORY_LIMIT_MILLIS

        /**
         * Форматирует время в строку.
         *
         * @param date Дата для форматирования.
         * @return Строка времени в формате HH:mm:ss.
         */
        private fun formatTime(date: Date): String {
            val calendar = Calendar.getInstance()
            calendar.time = date
            // The format uses the default locale and time zone. A new formatter is created on each
            // call because SimpleDateFormat keeps mutable state.
            val formatter = SimpleDateFormat("HH:mm:ss")
            @Suppress("SimpleDateFormat")
            return formatter.format(date)
        }

        /**
         * Генерирует ключ даты для группировки событий.
         *
         * @param date Дата.
         * @return Числовой ключ для сравнения дат.
         */
        fun dateKey(date: Date): Int {
            val calendar = Calendar.getInstance()
            calendar.time = date
            return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR)
        }
    }
}
