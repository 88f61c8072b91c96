/*
 * Hosts a panel session screen. It opens a session for the stored panel serial over the shared
 * WebSocket, shows six tabbed fragments in one container, and turns socket closes, timeouts and
 * panel error replies into dialogs or into finishing the screen. onStart opens the session, first
 * fetching a DNS name when the stored account data lacks one. onStop sends a close-session command
 * and arms a five-minute timer that finishes the screen if it stays hidden; the next onStart
 * disposes that timer. All four dialog helpers finish the screen instead of showing a dialog when
 * the window is not shown, and releaseResources, reached from onDestroy and the final back press,
 * disposes the Rx subscriptions.
 */
package org.dorbezo.mss.panelOperation

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayout
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit
import androidx.activity.enableEdgeToEdge
import org.dorbezo.mss.R
import org.dorbezo.mss.checkInternetActivity
import org.dorbezo.mss.checkInternetActivityOnly as checkInternetOnUiThread
import org.dorbezo.mss.model.AccountPanelData
import org.dorbezo.mss.model.WebSocketResponse
import org.dorbezo.mss.observeLiveData
import app.adding.DevicesFragment
import app.auth.SessionStore
import app.auth.clearBackStack
import app.auth.hideKeyboard
import app.binding.SessionBinding
import app.common.PanelErrorCode
import app.devices.EntitiesViewModel
import app.events.EventsFragment
import app.extender.EntityLabs
import app.net.MessageRouter
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketEventType
import app.net.WebSocketManager
import app.network.DnsLookup
import app.bralenor.ReactionsFragment
import app.repeater.RepeaterDevicesFragment
import app.ui.UsersFragment
import app.ui2.ExitListener
import app.ui2.observeOnMain
import brivator.BrivaTorFragment
import commondialogs.BrokenPanelSessionDialog
import commondialogs.DialogHelper
import commondialogs.PanelErrorType

class SessionActivity : AppCompatActivity() ,ExitListener{

    /**
     * Built without synchronization, so it must only be touched from the main thread, as all
     * callers here are.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        SessionBinding.inflate(layoutInflater)
    }
    /**
     * Each tab fragment is lazy and then reused, so switching back to a tab replaces the container
     * with the same instance rather than a new one.
     */
    private val homeFragment by lazy { DevicesFragment() }
    private val userFragment by lazy { UsersFragment() }
    private val historyFragment by lazy { EventsFragment() }
    private val consoleFragment by lazy { BrivaTorFragment() }

    private val repeaterFragment by lazy { RepeaterDevicesFragment() }
    private val reactionFragment by lazy { ReactionsFragment() }
    lateinit var viewModel: EntitiesViewModel
    /**
     * Holds the session-start and panel-change subscriptions; once disposed, any subscription
     * added later is disposed immediately.
     */
    private val disposables = CompositeDisposable()
    /**
     * The inactivity timer armed in onStop and cancelled in onStart or releaseResources.
     */
    private var timerDisposable: Disposable? = null
    /**
     * The watch for the first WebSocket Close event, kept apart so it can be reset here or cut off
     * by exit().
     */
    private var socketDisposable: Disposable? = null
    private var menuItem: MenuItem? = null
    private val dnsNameRequester=DnsLookup()
    private var tabListener: TabLayout.OnTabSelectedListener? = null


    fun observeWebSocketEvents() {
        // Disposing first keeps a repeated call from leaving two watchers that would both react to
        // one close.
        socketDisposable?.dispose()
        val closeEvents = WebSocketManager.events
            .observeOn(AndroidSchedulers.mainThread())
            .filter { it.eventType==WebSocketEventType.Close }
            .take(1)

        // take(1) ends the watch after the first close, so a later close raises nothing unless
        // this is called again; a stream error shows the broken-socket dialog instead.
        socketDisposable= closeEvents.subscribeBy(onError = {
            showDialog(PanelErrorType.BrokenWebSocket)
        }){event->
            handleSocketError(event.code)
        }
    }
    fun handleSocketError(code:Int?){
        when(code){
            // Close code 4000 maps to the DoubleEntrance dialog; every other code, including null,
            // goes through the internet check with two callbacks, one showing the broken-socket
            // dialog and one leaving the screen if it is visible.
            4000->showConnectionLostDialog()

            else-> checkInternetActivity({
                showDialog(PanelErrorType.BrokenWebSocket)
            }){
                goToPanelsListIfShown()
            }
        }
    }
    private fun startSessionFromAccount() {
        // With no stored session the screen simply finishes; a missing serial number falls back to
        // 0.
        SessionStore.getSession(applicationContext)?.let { panel->
            startSessionWithSerial(panel.accountPanelData.serialNumber?.toLong()?:0L)
        } ?:finish()
    }
    private fun saveAccountPanelData(data: AccountPanelData) {
        // Nothing is saved when there is no stored session or withData returns null.
        SessionStore.getSession(applicationContext)?.let { account->
            account.withData(data)?.let {
                SessionStore.saveSession(applicationContext,it)
            }
        }
    }



    private fun startSessionWithSerial(serial : Long) {
       startPanelSession(serial)
    }

    private fun setupTabs() {
        // Kept in a field so releaseResources can detach exactly this listener; reselecting the
        // current tab does nothing.
        tabListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) = switchTab(tab)

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        }
        binding.tlSession.apply {
            tabGravity = TabLayout.GRAVITY_FILL
            addOnTabSelectedListener(tabListener!!)
        }
        setTabIcons()
    }



    private fun setTabIcons() {
        binding.tlSession.apply {
            // Tab positions 0 to 5 must stay in step with getTabTitleRes and fragmentForTab, which
            // use the same order.
            getTabAt(0)?.setIcon(R.drawable.tab_home)
            getTabAt(1)?.setIcon(R.drawable.tab_user)
            getTabAt(2)?.setIcon(R.drawable.tab_history)
            getTabAt(3)?.setIcon(R.drawable.tab_console)

            getTabAt(4)?.setIcon(R.drawable.tab_repeater)
            getTabAt(5)?.setIcon(R.drawable.tab_reactions)

        }
    }


    private fun goToPanelsListIfShown() {
        // The internet check can call back after the activity is gone, hence this guard; a hidden
        // but living window does nothing here.
        if (isDestroyed)
            return
        if (this.isWindowShown())
            checkInternetOnUiThread(::goToPanelsList)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Any restore from saved state closes the screen instead of rebuilding the session.
        finish()
    }

    private fun showDefaultTab() {
        // add rather than replace, because the container starts empty; later tab switches use
        // replace.
        supportFragmentManager.beginTransaction().add(
            R.id.flTab, homeFragment
        ).commit()
    }

    private fun getTabTitleRes(tab: TabLayout.Tab): Int {

        return when (tab.position) {
            0 -> R.string.feature_panel_navigation_system
            1 -> R.string.base_list_users
            2 -> R.string.feature_panel_navigation_history
            3 -> R.string.feature_panel_navigation_alarm_server
            4 -> R.string.feature_panel_navigation_relaying
            5 -> R.string.feature_reaction_title
            else -> R.string.feature_panel_navigation_system
        }
    }
    override fun onSupportNavigateUp(): Boolean {

        // Up navigation pops nothing here; it only refreshes the arrow and menu visibility, then
        // reports the event as handled.
        updateNavigationState()

        return true
    }
    private fun updateNavigationState() {

        val isBackStackEmpty = supportFragmentManager.backStackEntryCount == 0

        if (isBackStackEmpty) {
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
        }

        // Visible only while the back stack is empty; a null menuItem makes this a no-op.
        menuItem?.isVisible =isBackStackEmpty

    }
    private fun startPanelSession(serial : Long) {
        // The subscription is set up before the command is sent, and take(1) keeps only the first
        // reply.
        val sessionStart = SubscriptionRegistry.openPanelSessionResponses
            .observeOn(AndroidSchedulers.mainThread())
            .timeout(20, TimeUnit.SECONDS)
            .take(1)

        // timeout emits its error off the main thread, after observeOn, which is why the dialog is
        // posted with runOnUiThread; no reply within 20 seconds counts as a lost connection.
        disposables.add(sessionStart.subscribeBy(onError = {
            runOnUiThread {
                showConnectionLostDialog()
            }
        }){
            handlePanelResponse(it)
        })
        val command= WebSocketCommandBuilder.openPanelSession(serial)

        WebSocketManager.sendCommand(command)
    }
    private fun showPanelUnreachableDialog() {
        if (this.isWindowShown()) {
            // Confirming the dialog finishes the screen; when hidden, the screen finishes without
            // asking.
            val confirmAction: () -> Unit = ::goToPanelsList
            DialogHelper.showConfirmDialog(
                confirmAction,
                supportFragmentManager,
                getString(PanelErrorCode.PanelUnknownState.description),
                getString(R.string.feature_error_panel_unreachable)
            )
        } else {
            goToPanelsList()
        }
    }
    private fun handlePanelResponse(result: WebSocketResponse) {
        // An unknown-state error gets its own dialog; any other reply shows the connection-lost
        // dialog only when failed() is true, so a successful reply changes nothing.
        when (result.error) {
            PanelErrorCode.PanelUnknownState.errorValue -> showPanelUnreachableDialog()
            else -> if (result.failed()) {
                showConnectionLostDialog()
            }
        }
    }
    private fun hideOverlay() {
        binding.cvEnvMarker.visibility= View.GONE
    }
    private fun isWindowShown(): Boolean {
        // False while the activity is stopped or covered, which is what the dialog helpers and the
        // inactivity timer test.
        return window.decorView.isShown
    }
    /**
     * Shows the broken-session dialog of the given type, or finishes the screen at once if the
     * window is hidden.
     */
    private fun showDialog(type: PanelErrorType) {
        if (!isWindowShown()) {
            goToPanelsList()
            return
        }
        DialogHelper.showDialogFragment(
            dialogFragment = BrokenPanelSessionDialog.create(type),
            manager = supportFragmentManager
        )
    }
    /**
     * Despite the name, this shows the DoubleEntrance variant; it serves the 4000 close code,
     * session timeouts and failed replies.
     */
    private fun showConnectionLostDialog() {
        if (!isWindowShown()) {
            goToPanelsList()
            return
        }
        DialogHelper.showDialogFragment(
            dialogFragment = BrokenPanelSessionDialog.create(PanelErrorType.DoubleEntrance),
            manager = supportFragmentManager
        )
    }
    /**
     * Shows the BrokenConnect variant, reached only from a true panel-change value.
     */
    private fun showDisconnectDialog(){
        if (!isWindowShown()) {
            goToPanelsList()
            return
        }
        DialogHelper.showDialogFragment(
            dialogFragment = BrokenPanelSessionDialog.create(PanelErrorType.BrokenConnect),
            manager = supportFragmentManager
        )
    }
    private fun switchTab(tab: TabLayout.Tab) {
        val title = getTabTitleRes(tab)
        supportActionBar?.setTitle(title)
        // The title is set from the tab position before the fragment swap, so onBackPressed can
        // read it to tell whether the home tab is active.
        hideKeyboard()

        val fragment = fragmentForTab(tab.position)

        // replace drops whatever the container held, including the default fragment added in
        // showDefaultTab.
        supportFragmentManager.beginTransaction().replace(R.id.flTab, fragment)
            .commit()
    }
    private fun fragmentForTab(position: Int): Fragment = when (position) {
        0 -> getHomeFragment()
        1 -> getUserFragment()
         2 -> getHistoryFragment()
        3 -> getConsoleFragment()
        4 -> getRepeaterFragment()
        5 -> getReactionFragment()
        else -> getHomeFragment()
    }
    private fun getRepeaterFragment(): Fragment {
        return repeaterFragment
    }
    private fun getReactionFragment(): Fragment {
        return reactionFragment
    }
    private fun getConsoleFragment(): Fragment {
        return consoleFragment
    }

    private fun getHistoryFragment(): Fragment {
        return historyFragment
    }

    private fun getUserFragment(): Fragment {
        return userFragment
    }

    private fun getHomeFragment(): Fragment {
        return homeFragment
    }
    override fun onDestroy() {
        super.onDestroy()
        // The socket is closed before resources are released; releaseResources may already have
        // run from onBackPressed, which its guards tolerate.
        WebSocketManager.close("forcefully stopped in order to avoid the old bug with interrupted websocket connection")
        releaseResources()
    }

    private fun releaseResources(){
        clearBackStack()
        EntityLabs.clearAll()
        socketDisposable?.dispose()

        // The null check keeps a second call from removing the listener twice.
        tabListener?.let {
            binding.tlSession.removeOnTabSelectedListener(it)
            tabListener = null
        }
        timerDisposable?.dispose()
        disposables.dispose()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // The view model must exist before observeRepeaterCount, and the content view before any
        // tab is touched.
        viewModel = ViewModelProvider(this)[EntitiesViewModel::class.java]
        setContentView(binding.root)
        observeRepeaterCount()
        setupTabs()
        supportFragmentManager.addOnBackStackChangedListener {
            updateNavigationState()
        }
        // Calls touch() on this cache; nothing else in this file depends on its result.
        EntityLabs.dorvoTiaCache.touch()
        observeWebSocketEvents()
        supportActionBar?.setTitle(R.string.feature_panel_navigation_system)
        showDefaultTab()
        // Tabs 4 and 5 start out hidden; they appear only through observeRepeaterCount and
        // onStart.
        hideRepeaterBadge()
        hideReactionBadge()
        observeBrokenConfiguration()

        hideOverlay()
    }

    private fun observeRepeaterCount() {
        viewModel.repeaterCreations.observeLiveData(this) {
            // Any emission of repeater creations reveals the whole repeater tab; it is never
            // hidden again here.
            binding.tlSession.getTabAt(4)?.view?.visibility =View.VISIBLE
        }
    }

    private fun hideRepeaterBadge() {
        // Hides the repeater tab's entire view, not just a badge on it.
        binding.tlSession.getTabAt(4)?.view?.visibility =View.GONE
    }
    private fun hideReactionBadge() {
        binding.tlSession.getTabAt(5)?.view?.visibility =View.GONE

    }

    private fun selectHomeTab() {
        // Selecting the tab fires the listener, which runs switchTab and resets the title.
        binding.tlSession.getTabAt(0)?.select()
    }

    private fun showReactionBadge() {
        binding.tlSession.getTabAt(5)?.view?.visibility =View.VISIBLE
    }

    override fun onBackPressed() {


        // Order matters: pop a pushed fragment first, then return to the home tab, and only from
        // the home tab leave the screen.
        if (supportFragmentManager.backStackEntryCount != 0) {
            supportFragmentManager.popBackStackImmediate()
            return
        }
        val title= supportActionBar?.title

        if (title!=getString(R.string.feature_panel_navigation_system)) {
            selectHomeTab()
            return
        }
        updateNavigationState()
        releaseResources()
        super.onBackPressed()
    }


    override fun onStop() {
        super.onStop()
        val command = WebSocketCommandBuilder.closePanelSession()
        // The close-session command goes out only while connected; onStart reopens a session on
        // return.
        if (WebSocketManager.isConnected) {
            WebSocketManager.sendCommand(command)
        }
        // Close the screen if it is still hidden after five minutes
        timerDisposable = Observable.timer(5, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {}) {
                if (!isWindowShown()) {
                    WebSocketManager.close("long inactive")
                    finish()
                }
            }
    }
    /**
     * Reacts only to the first panel-change value; true shows the disconnect dialog and false ends
     * the watch without action.
     */
    private fun observeBrokenConfiguration() {
        disposables.add(
            MessageRouter.panelChangesSubject.observeOnMain()
                .take(1)
                .subscribeBy(onError = { }) { panelChanges ->
                    if (panelChanges) {
                        showDisconnectDialog()
                    }
                })
    }


    private fun goToPanelsList() {
        finish()
    }

    override fun onStart() {
        super.onStart()
        val accountPanelData = SessionStore.getSession(applicationContext)?.accountPanelData
        accountPanelData?.let { data ->
            if (data.isNotUproxMp) {
                showReactionBadge()
            }
        }
        // Without a DNS name the session waits for the lookup, which saves the data and sets it as
        // the socket auth token first.
        if (accountPanelData != null && accountPanelData.dnsName==null){
            dnsNameRequester.fetchDnsName(this,accountPanelData){
                saveAccountPanelData(it)
                WebSocketManager.setAuthToken(it.dnsName)
                // The lookup can finish after onStop, so the session is opened only if the screen
                // is still started.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    startSessionFromAccount()
                    timerDisposable?.dispose()
                }
            }

        }else {
            startSessionFromAccount()
            timerDisposable?.dispose()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar home button follows the same three-step back logic as the system
                // back key.
                onBackPressed()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun exit() {
        // Only the close-event watch is disposed, so later socket closes raise no dialog; the
        // session and timer subscriptions stay active.
        socketDisposable?.dispose()
    }

    companion object

}
