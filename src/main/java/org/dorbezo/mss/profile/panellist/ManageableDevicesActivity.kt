/*
 * Shows a paged, searchable list of the panels the user may configure or delete. The list is reset
 * with a cleared adapter and a first page requested on resume, on a search or key change, on a
 * swipe, after an unbind, and on bind or unbind events. loadPanels asks the view model for a query
 * string, checks connectivity and a token, then searchPanels calls the account server and
 * handlePanelResponse adds the editable panels to the adapter. loadingCount is shared between the
 * reset paths and decrementLoading, so the first page after a reset clears rows left over from an
 * earlier load. Each new request or subscription disposes the container of the previous one.
 */
package org.dorbezo.mss.profile.panellist

import app.signup.showFailWithRetry as showFailDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalTextInputService
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.auth.AuthorizedUser
import app.auth.FragmentNavigator
import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import com.jakewharton.rxbinding4.widget.textChanges
import brivator.CompanyRole
import app.binding.ManageableDevicesBinding
import commondialogs.DeletePanelDialog
import commondialogs.DialogHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import app.messages.MessageModel
import app.messages.MessagesFragment
import app.network3.RestApiServerConnectivityManager
import org.dorbezo.mss.R
import org.dorbezo.mss.checkInternetActivityOnly as checkInternet
import org.dorbezo.mss.general.ThreeDotsActivity
import org.dorbezo.mss.model.AccountPanelData
import org.dorbezo.mss.model.response.RestResponse
import org.dorbezo.mss.model.states.PanelState
import org.dorbezo.mss.panelOperation.AddPanelActivity
import org.dorbezo.mss.panelOperation.SessionActivity
import profile.panellist.PanelAdapter
import profile.panellist.PanelViewModel
import retrofit2.Response
import app.session.UserSession
import app.net.SubscriptionRegistry as WebSocketEvents
import app.theme.AppTheme
import app.theme.ThemeColors.colorHaze as FilterFieldColor
import app.profile.ProfileFieldKey
import app.profile.SearchQueryKey
import app.profile.UserRole
import androidx.activity.enableEdgeToEdge
import app.events.EndlessScrollListener
import java.util.concurrent.TimeUnit

class ManageableDevicesActivity : ThreeDotsActivity() {

    /**
     * Number of resets still waiting for their first page. Resets raise it; decrementLoading and
     * onResume set it back to zero.
     */
    private var loadingCount: Int = 0

    /**
     * Play Core update manager and its pending info task, both set in setupAppUpdateCheck during
     * onCreate.
     */
    private lateinit var appUpdateManager: AppUpdateManager
    private lateinit var appUpdateInfoTask: Task<AppUpdateInfo>

    /**
     * Assigned in onCreate before any other setup step, which all read it.
     */
    lateinit var viewModel: PanelViewModel

    private lateinit var binding: ManageableDevicesBinding

    /**
     * One container per stream. Each is disposed and replaced before reuse, and all four are
     * disposed in onDestroy.
     */
    private var searchMessagesDisposable: CompositeDisposable = CompositeDisposable()
    private var cachedDevicesDisposable: CompositeDisposable = CompositeDisposable()
    private var eventsDisposable: CompositeDisposable = CompositeDisposable()
    private var searchInputDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Built at construction. It only captures the tap and unbind method references, so it needs no
     * view yet; it is attached to the RecyclerView in onResume.
     */
    private val adapter = createAdapter()

    /**
     * Items asked for per request, for the first page and for each further page.
     */
    private val pageSize = 20

    /**
     * binding must be inflated and set as content before the view model and the setup steps below,
     * because they all read binding. Scroll, refresh and button listeners are attached later, in
     * setupViews from onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        binding = ManageableDevicesBinding.inflate(layoutInflater)

        setContentView(binding.root)

        viewModel = ViewModelProvider(this).get(PanelViewModel::class.java)

        viewModel.refresh()

        initContent()

        listenForFragmentsCleared()

        listenForMessagesClosed()

        setupStatusRadioGroup()

        bindFilterLabels()

        hideEmptyState()

        setupStateFilterView()

        setupAppUpdateCheck()
    }

    /**
     * Hides envMarker when the screen starts; nothing else in this file shows it again.
     */
    private fun hideEmptyState() {

        binding.envMarker.visibility = View.GONE
    }

    /**
     * While the messages fragment is shown, the list controls are hidden. listenForMessagesClosed
     * shows them again once the back stack count drops to zero.
     */
    private fun setupMessagesButton() {

        with(binding) {

            messages.setOnClickListener {

                messages.hide()
                addPanel.hide()

                scrlFilter.visibility = View.GONE

                stateFilter.visibility = View.GONE

                FragmentNavigator.replaceFragment(
                    MessagesFragment.create(),
                    supportFragmentManager,
                    R.id.flManageableDevices
                )
            }
        }
    }

    /**
     * A swipe reloads the whole list. refreshAll stops the spinner itself.
     */
    private fun setupRefresh() {

        binding.srlManageableDevices.setOnRefreshListener {

            refreshAll()
        }
    }

    private fun setupStateFilterView() {

        binding.stateFilter.setContent {

            StateFilterView()
        }
    }

    /**
     * Can run more than once, because closing messages calls it again. Disposing the old container
     * first keeps each keystroke from starting more than one reload.
     */
    private fun setupSearchInput() {

        val editText = binding.tilAccount.editText ?: return

        searchInputDisposable.dispose()

        searchInputDisposable = CompositeDisposable()

        // debounce waits for one second of quiet. For example, typing "abc" quickly gives a single
        // reload one second after the last key. debounce emits off the main thread, so observeOn
        // brings the adapter work back to it. Disposing cachedDevicesDisposable drops the page
        // request still in flight before the reset.
        searchInputDisposable.add(editText.textChanges()

            // the first emission is the field's current text
            .skip(1)

            .debounce(1, TimeUnit.SECONDS)

            .observeOn(AndroidSchedulers.mainThread())

            .subscribeBy(onNext = {

                adapter.clear()

                cachedDevicesDisposable.dispose()

                resetPanelList()
            }))
    }

    /**
     * Each radio button picks a search key and a profile field. Any other id falls back to
     * account. The new key only takes effect through the reset at the end.
     */
    private fun setupStatusRadioGroup() {

        with(binding) {

            filterSearch.setOnCheckedChangeListener { _, id ->

                val queryKeys = when (id) {

                    // The pair's first value feeds queryType and searchText; its second feeds
                    // sortOrder.
                    filter1.id ->
                        SearchQueryKey.Account to ProfileFieldKey.Account

                    filter2.id ->
                        SearchQueryKey.Name to ProfileFieldKey.Name

                    filter3.id ->
                        SearchQueryKey.Serial to ProfileFieldKey.Serial

                    else ->
                        SearchQueryKey.Account to ProfileFieldKey.Account
                }

                (viewModel.queryType as MutableLiveData<SearchQueryKey>).value = queryKeys.first

                // The cast above requires queryType to be a MutableLiveData at runtime. Otherwise
                // it throws ClassCastException.
                viewModel.searchText.value = queryKeys.first.value

                viewModel.sortOrder.value = queryKeys.second

                resetPanelList()
            }
        }
    }

    /**
     * Runs on every resume, so the previous subscriptions are disposed first. Both bind and unbind
     * responses trigger a full reload rather than a local edit.
     */
    private fun subscribePanelEvents() {

        eventsDisposable.dispose()

        eventsDisposable = CompositeDisposable()

        eventsDisposable.add(

            WebSocketEvents.unbindPanelResponse

                .observeOn(AndroidSchedulers.mainThread())

                .subscribeBy(onNext = {

                    refreshAll()
                })
        )

        eventsDisposable.add(

            WebSocketEvents.bindPanelResponses

                .observeOn(AndroidSchedulers.mainThread())

                .subscribeBy(onNext = {

                    refreshAll()
                })
        )
    }

    /**
     * decrementLoading must run before addPanels. If a reset is pending, it clears rows from an
     * earlier load, and the new page is added after that instead of being wiped.
     */
    private fun showPanels(

        panels: List<AccountPanelData>
    ) {

        val filtered = filterEditablePanels(panels)

        decrementLoading()

        adapter.addPanels(filtered)
    }

    /**
     * Reads the field each time a page is requested. For the serial key, colons are stripped, so
     * "AB:CD:12" becomes "ABCD12". Null or empty text gives null, meaning no search term.
     */
    private fun getSearchText(): String? {

        var message =

            binding.tilAccount.editText

                ?.text?.toString()

        val key = viewModel.queryType.value

        if (key == SearchQueryKey.Serial) {

            message = message?.replace(":", "")
        }

        return if (isValidSearch(message)) message else null
    }

    /**
     * The panel is stored in the view model before SessionActivity starts. Nothing happens when
     * there is no connection.
     */
    private fun actionAfterPanelTap(panel: AccountPanelData) {

        runIfConnected {

            viewModel.selectPanel(panel)

            openSessions()
        }
    }

    /**
     * Only the dialog's callback reloads. The count is raised before the first page is requested,
     * so that page clears the list again when it arrives.
     */
    private fun actionOnUnbindButton(panel: AccountPanelData) {

        val dialog =

            DeletePanelDialog.create(panel) {

                adapter.clear()

                incrementLoading()

                loadFirstPage()
            }

        DialogHelper.showDialogFragment(dialog, supportFragmentManager)
    }

    /**
     * Shares the activity's lock with decrementLoading.
     */
    @Synchronized
    private fun incrementLoading() {

        loadingCount++
    }

    /**
     * Stores the state for the dropdown title and filters the adapter's rows locally. No new
     * request is sent. Null means all states.
     */
    private fun applyPanelState(

        state: PanelState?
    ) {

        viewModel.panelState.value = state

        adapter.filterByState(state)
    }

    private fun runIfConnected(action: () -> Unit) {

        checkInternet(action)
    }

    /**
     * onLoadMore hands over the layout manager's item count, which loadPanels receives as its page
     * argument. For example, after 20 rows the next request asks for page 20 with size 20.
     */
    private fun createScrollListener(): EndlessScrollListener {

        val layoutManager = binding.rvManageableDevices.layoutManager

        // The cast requires rvManageableDevices to use a LinearLayoutManager.
        return object : EndlessScrollListener(layoutManager as LinearLayoutManager) {

            override fun onLoadMore(page: Int, totalItemsCount: Int) {

                loadNextPage(totalItemsCount)
            }
        }
    }

    /**
     * Keeps a panel if it can be configured or deleted. For example, if 20 are returned and 5
     * allow neither, 15 reach the adapter.
     */
    private fun filterEditablePanels(

        panels: List<AccountPanelData>
    ): List<AccountPanelData> {

        val results = ArrayList<AccountPanelData>()

        panels.forEach {

            if (it.isAllowedToConfigure || it.isAllowedToDelete) {

                results.add(it)
            }
        }

        return results
    }

    /**
     * The messages request runs only once a token is available.
     */
    private fun loadUnreadMessages() {

        AuthorizedUser.requireToken { token ->

            requestMessages(token)
        }
    }

    /**
     * retry captures the same page, size and query, so a retried request asks for exactly what
     * failed. The query string is built before the connectivity check.
     */
    private fun loadPanels(

        page: Int,
        size: Int,
        query: String?
    ) {

        val retry = {

            loadPanels(page, size, query)
        }

        val panelQuery =

            viewModel.buildPanelQuery(page, size, query)

        runIfConnected {

            AuthorizedUser.requireToken { token ->

                searchPanels(

                    token,
                    panelQuery,
                    retry
                )
            }
        }
    }

    /**
     * The new container is stored before the request starts, so the next search or a search-text
     * change can dispose it.
     */
    private fun searchPanels(

        token: String,
        query: String,
        retry: () -> Unit
    ) {

        cachedDevicesDisposable.dispose()

        val stageDispose = CompositeDisposable()

        cachedDevicesDisposable = stageDispose

        RestApiServerConnectivityManager.connectToAccountServer(

            stageDispose,

            { api ->

                api.getPanels(token, panelFields, query)
            },

            { response ->

                handlePanelResponse(response, retry, query)
            },

            {

                // The third callback shows the fail dialog, whose retry repeats the same request.
                decrementLoading()

                showFailDialog(null) {

                    retry()
                }
            }
        )
    }

    private fun hasPendingLoads(): Boolean {

        return loadingCount > 0
    }

    /**
     * Always starts at offset 0. loadPanels checks connectivity again inside.
     */
    private fun loadFirstPage() {

        checkInternet {

            loadPanels(0, pageSize, getSearchText())
        }
    }

    private fun createAdapter(): PanelAdapter {

        return PanelAdapter(

            ::actionAfterPanelTap,

            ::actionOnUnbindButton
        )
    }

    /**
     * Only a successful info task updates the flag. It passes true only for UPDATE_AVAILABLE;
     * every other availability value passes false.
     */
    private fun setupAppUpdateCheck() {

        appUpdateManager =

            AppUpdateManagerFactory.create(applicationContext)

        appUpdateInfoTask =

            appUpdateManager.appUpdateInfo

        appUpdateInfoTask.addOnSuccessListener { info ->

            val available =

                info.updateAvailability() ==

                        UpdateAvailability.UPDATE_AVAILABLE

            setUpdateAvailable(available)
        }
    }

    /**
     * Besides setting the three radio labels, a user with the Manager role or a selected account
     * equal to MONITORING_COMPANY gets no list or controls. Only the text pointing to the web is
     * shown.
     */
    private fun bindFilterLabels() {

        val account = getString(R.string.feature_query_types_account)

        val name = getString(R.string.feature_query_types_name)

        val serial = getString(R.string.feature_query_types_serial)

        binding.filter1.text = account

        binding.filter2.text = name

        binding.filter3.text = serial

        val user = UserSession.getWebUser(applicationContext)

        val isManager =

            user?.role == UserRole.Manager

                    || AuthorizedUser.getSelectedAccount() ==

                    CompanyRole.MONITORING_COMPANY

        if (isManager) {

            binding.srlManageableDevices.visibility = View.GONE

            binding.tilAccount.visibility = View.GONE

            binding.scrlFilter.visibility = View.GONE

            binding.stateFilter.visibility = View.GONE

            binding.messages.hide()

            binding.addPanel.hide()

            binding.tvReferenceToWeb.visibility = View.VISIBLE

            binding.tvReferenceToWeb.text =

                getString(R.string.features_warning_redirection_to_web) +

                        " web-portal.example"
        }
    }

    /**
     * At least one character is needed. Null counts as length 0.
     */
    private fun isValidSearch(

        query: String?
    ): Boolean {

        return (query?.length ?: 0) >= 1
    }

    /**
     * offset is the item count from the scroll listener. The current search text is read again for
     * every page.
     */
    private fun loadNextPage(

        offset: Int
    ) {

        loadPanels(

            offset,

            pageSize,

            getSearchText()
        )
    }

    /**
     * Reset as in resetPanelList. The refresh spinner is stopped right after the request starts,
     * not when the response arrives.
     */
    private fun refreshAll() {

        adapter.clear()

        incrementLoading()

        loadFirstPage()

        runOnUiThread {

            binding.srlManageableDevices.isRefreshing = false
        }
    }

    /**
     * Starts AddPanelActivity from the base context with no extras.
     */
    private fun openAddPanel() {

        startActivity(

            Intent(

                baseContext,

                AddPanelActivity::class.java
            )
        )
    }

    private fun openSessions() {

        startActivity(

            Intent(

                baseContext,

                SessionActivity::class.java
            )
        )
    }

    /**
     * The query is recorded in the view model before the body is checked, so failed requests are
     * recorded too.
     */
    private fun handlePanelResponse(

        resp: Response<RestResponse<List<AccountPanelData>>>,
        retry: () -> Unit,
        query: String
    ) {

        val rr = resp.body()

        viewModel.setLastQuery(query)

        // A null body counts as failure. On failure the dialog's retry repeats the same page, size
        // and search text. decrementLoading is called on this path too, so a failed reload does
        // not stay pending.
        if (rr?.isAnyError() == false) {

            applyPanelResult(rr.result)

        } else {

            decrementLoading()

            showFailDialog(

                rr?.error?.getLocalizedDescription(this)
            ) {

                retry()
            }
        }
    }

    /**
     * A null result list returns early. It skips decrementLoading, so loadingCount and the adapter
     * stay as they are.
     */
    private fun applyPanelResult(

        panels: List<AccountPanelData>?
    ) {

        val data = panels ?: return

        showPanels(data)
    }

    /**
     * Reset sequence: clear, raise the count, then request page 0 with the current search text.
     */
    private fun resetPanelList() {

        adapter.clear()

        incrementLoading()

        loadFirstPage()
    }

    /**
     * Null or empty lists hide the messages button and its label. Any unread message shows both.
     */
    private fun setMessagesVisibility(

        msgs: List<MessageModel>?
    ) {

        val has = msgs?.isNotEmpty()

        if (has == true) {

            binding.messages.show()

            binding.tvManageableDevicesMessages.visibility = View.VISIBLE

        } else {

            binding.messages.hide()

            binding.tvManageableDevicesMessages.visibility = View.GONE
        }
    }

    /**
     * Balances incrementLoading. While a reload is pending, the first page that arrives clears the
     * adapter, so rows from an earlier load are dropped before the new page is added. When the
     * count is zero, later pages just append. For example, after two quick resets the count is 2,
     * and the first response that arrives clears before adding and sets it back to zero.
     */
    @Synchronized
    private fun decrementLoading() {

        // a pending refresh drops the old rows before the new page is added
        if (hasPendingLoads()) {

            loadingCount = 0

            adapter.clear()
        }
    }

    /**
     * The request asks only for unseen messages. An error body opens the fail dialog, whose retry
     * repeats the request with the same token. The failure callback is empty, so no dialog appears
     * on that path.
     */
    private fun requestMessages(token: String) {

        searchMessagesDisposable.dispose()

        val stageDispose = CompositeDisposable()

        searchMessagesDisposable = stageDispose

        RestApiServerConnectivityManager.connectToAccountServer(

            stageDispose,

            { api ->

                api.getMyMessages(token, messageFields, "{\"is_seen\":false}")
            },

            { resp ->

                val body = resp.body()

                if (body?.isAnyError() == false) {

                    setMessagesVisibility(body.result)

                } else {

                    showFailDialog(

                        body?.error?.getLocalizedDescription(this)
                    ) {

                        requestMessages(token)
                    }
                }
            },

            {}
        )
    }

    /**
     * Read-only dropdown for filtering by panel state. The first item clears the filter, and one
     * item follows per PanelState value in declaration order. Choosing an item applies the filter
     * through applyPanelState and closes the menu.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun StateFilterView() {

        AppTheme {

            val colors = ExposedDropdownMenuDefaults.textFieldColors(
                errorContainerColor = MaterialTheme.colorScheme.surface,
                selectionColors = TextSelectionColors(
                    handleColor = MaterialTheme.colorScheme.primary,
                    backgroundColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.3f)
                ),
                disabledContainerColor = FilterFieldColor,
                focusedContainerColor = FilterFieldColor,
                unfocusedContainerColor = FilterFieldColor,
                focusedTrailingIconColor = MaterialTheme.colorScheme.primary,
                unfocusedTrailingIconColor = MaterialTheme.colorScheme.primary,
                unfocusedIndicatorColor = FilterFieldColor,
                disabledIndicatorColor = FilterFieldColor,
                focusedIndicatorColor = FilterFieldColor,
                cursorColor = MaterialTheme.colorScheme.onSurface
            )

            // rememberSaveable keeps the open or closed state across configuration changes.
            var expanded by rememberSaveable { mutableStateOf(false) }

            ExposedDropdownMenuBox(
                expanded = expanded,
                onExpandedChange = { expanded = !expanded },
                modifier = Modifier.fillMaxWidth()
            ) {

                // keeps the soft keyboard away from the read-only field
                CompositionLocalProvider(LocalTextInputService provides null) {

                    // The title and leading icon come from panelState.value. With no state chosen,
                    // the all-panels label is shown and there is no icon.
                    val title = viewModel.panelState.value?.let { stringResource(it.nameRes) }
                        ?: stringResource(R.string.base_all_panel)

                    val selectedState = viewModel.panelState.value

                    TextField(
                        value = title,
                        onValueChange = {},
                        modifier = Modifier.fillMaxWidth().menuAnchor(),
                        readOnly = true,
                        textStyle = TextStyle(
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 18.sp
                        ),
                        label = { Text(text = stringResource(R.string.base_all_panel)) },
                        leadingIcon = if (selectedState != null) {
                            {
                                Image(
                                    painter = painterResource(selectedState.iconRes),
                                    contentDescription = stringResource(selectedState.nameRes)
                                )
                            }
                        } else null,
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
                        colors = colors
                    )
                }

                // Tapping outside closes the menu without changing the filter.
                ExposedDropdownMenu(
                    expanded = expanded,
                    onDismissRequest = { expanded = false }
                ) {

                    DropdownMenuItem(
                        text = { Text(text = stringResource(R.string.base_all_panel)) },
                        onClick = {
                            applyPanelState(null)
                            expanded = false
                        }
                    )

                    for (state in PanelState.values()) {

                        DropdownMenuItem(
                            text = {
                                Text(
                                    text = stringResource(state.nameRes),
                                    style = MaterialTheme.typography.bodyLarge
                                )
                            },
                            onClick = {
                                applyPanelState(state)
                                expanded = false
                            },
                            leadingIcon = {
                                Image(
                                    painter = painterResource(state.iconRes),
                                    contentDescription = stringResource(state.nameRes)
                                )
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * Called on every resume. It attaches the scroll listener, the refresh and add buttons, and
     * the messages button.
     */
    private fun setupViews() {

        setupRefresh()

        binding.rvManageableDevices.addOnScrollListener(

            createScrollListener()
        )

        UserSession.getWebUser(applicationContext)

        binding.addPanel.setOnClickListener {

            openAddPanel()
        }

        setupMessagesButton()
    }

    /**
     * When the back stack is empty again after messages, the controls return and search and unread
     * messages are set up once more.
     */
    private fun listenForMessagesClosed() {

        supportFragmentManager.addOnBackStackChangedListener {

            if (supportFragmentManager.backStackEntryCount == 0) {

                binding.messages.show()

                binding.addPanel.show()

                binding.scrlFilter.visibility = View.VISIBLE

                binding.stateFilter.visibility = View.VISIBLE

                setupSearchAndMessages()
            }
        }
    }

    /**
     * A second back stack listener. It reloads unread messages once no fragments remain attached.
     */
    private fun listenForFragmentsCleared() {

        supportFragmentManager.addOnBackStackChangedListener {

            if (supportFragmentManager.fragments.size == 0) {

                loadUnreadMessages()
            }
        }
    }

    /**
     * The message label stays hidden until the unread request decides its visibility.
     */
    private fun setupSearchAndMessages() {

        binding.tvManageableDevicesMessages.visibility =

            View.GONE

        setupSearchInput()

        loadUnreadMessages()
    }

    private fun initContent() {

        setupSearchAndMessages()
    }

    /**
     * Each resume starts from page 0. The view model is reset and the count is zeroed before
     * clearing, so the first page just appends to an empty adapter. subscribePanelEvents and
     * setupViews follow the load request.
     */
    override fun onResume() {

        super.onResume()

        viewModel.refresh()

        binding.rvManageableDevices.adapter = adapter

        binding.rvManageableDevices.itemAnimator = null

        viewModel.reset()

        loadingCount = 0

        adapter.clear()

        loadFirstPage()

        subscribePanelEvents()

        setupViews()
    }

    /**
     * Disposes all four containers before the activity is torn down.
     */
    override fun onDestroy() {

        eventsDisposable.dispose()

        cachedDevicesDisposable.dispose()

        searchMessagesDisposable.dispose()

        searchInputDisposable.dispose()

        super.onDestroy()
    }

    companion object {

        /**
         * Joined with commas into one string for getPanels. setOf drops the repeated "name", so it
         * is sent once.
         */
        val panelFields: String = setOf(
            "account",
            "permissions",
            "serial_number",
            "panel_states",
            "transfer_ownership_app_info",
            "transfer_ownership_app_exist",
            "owner_id",
            "country",
            "serial",
            "ownership_change",
            "name",
            "auto_update_enabled",
            "track_sim_expenses",
            "extra_info",
            "alarm_station_id",
            "guest_engineers_info",
            "monitoring_alarm_station_id",
            "monitoring_as_name ",
            "name",
            "owner_name",
            "owner_email",
            "as_name",
            "as_descr",
            "as_phone",
            "as_email",
            "attached_users_events_permissions"
        ).joinToString(",")

        /**
         * Passed to getMyMessages as a Set, unlike panelFields, which is joined into a string.
         */
        private val messageFields: Set<String> = setOf(
            "id",
            "body_en",
            "body_ru",
            "body_uk",
            "is_readed",
            "created"
        )
    }
}
