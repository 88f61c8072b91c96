/*
 * Shows and edits the alarm-server settings of the selected panel, and shows the company linked to
 * it. onResume calls refreshPanelAccountInfo, which subscribes to the DorvoTia and panel-settings
 * stores and asks the account server for the panel's account data. Store updates go to
 * refreshDorvoTiaUi, which fills the view-binding rows. Each tap on an editable row passes through
 * guardEditable and then opens a dialog fragment. The company section below is drawn in Compose
 * from the view model and the selected account. The view binding, the disposables container and
 * the view model are shared across these calls, and viewModel must be set in onViewCreated before
 * the server response arrives.
 */
package brivator

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidViewBinding
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.ViewModelProvider
import dorvotia.EditAccountNumberDialogFragment
import dorvotia.EditSiaEncryptionKeyDialogFragment as EditSiaEncryptionKeyFragment
import app.auth.DeviceStateGuard as ActionGuard
import app.auth.AuthorizedUser
import app.auth.DeviceIcons
import app.auth.DeviceType
import app.auth.FragmentNavigator
import app.auth.SessionStore
import app.auth.getActivityFragmentManager
import app.binding.DorvoTiaItemBinding
import app.binding.BrivaTorBinding
import app.binding.EditFieldBinding3 as ViewEditFieldBinding
import commondialogs.DialogHelper
import devices.dialogfragment.EditDorvoTiaPowerReportTimeDialogFragment
import devices.dialogfragment.EditDynamicRadioGroupDialogFragmentV2
import devices.dialogfragment.IntegerSettingsDialogData
import devices.dialogfragment.LayoutMode
import app.extender.EntityNotifiers as EntitiesNotifier
import app.extender.EntityLabs as Labs
import app.status.DeviceStatusEvaluator as SerialFormatter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import app.network3.RestApiServerConnectivityManager
import org.dorbezo.mss.R
import org.dorbezo.mss.getColor
import org.dorbezo.mss.model.AccountPanelData
import org.dorbezo.mss.model.DorvoTia
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.ServerAddress
import org.dorbezo.mss.model.SettingInfo
import org.dorbezo.mss.model.dorvotia.DorvoTiaProtocol
import org.dorbezo.mss.profile.panellist.ManageableDevicesActivity
import serverconfiguration.EditServerAddressDialogFragment
import app.session.UserSession
import app.theme.ThemeColors.colorSteel as AccentTextColor
import app.theme.AppTheme
import app.theme.ThemeColors.colorSlate as CardBackgroundColor
import app.theme.ThemeColors.colorWhite as TextColor
import app.ui2.DeviceFragment
import java.util.Locale

class BrivaTorFragment : DeviceFragment() {

    /**
     * Set in onCreateView and nulled in onDestroyView. Any read through binding outside that
     * window throws.
     */
    private var _binding: BrivaTorBinding? = null
    /**
     * Holds the store subscriptions and the account-server request. refreshPanelAccountInfo swaps
     * in a new instance, onDestroyView clears it, and onDestroy disposes it for good.
     */
    private var disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Reads the shared cache on every access and stores nothing, so two reads in one method can
     * return different items if the cache changes in between.
     */
    private val dorvoTia: DorvoTia?
        get() = Labs.dorvoTiaCache.item

    private val panelSettings: PanelSettings?
        get() = Labs.panelSettingsLab.item

    /**
     * Runs on every onResume. It resubscribes to the stores and fetches the panel from the account
     * server. Both the success and the failure callback finish by calling initStations and
     * updateGuestEngineerVisibility, so the company section and layout visibility are refreshed
     * whatever the outcome.
     */
    private fun refreshPanelAccountInfo() {
        // Clearing first disposes the subscriptions from the last resume, so repeated resumes do
        // not stack duplicate store listeners or leave an old request running.
        disposables.clear()
        disposables = CompositeDisposable()

        subscribeToStores()
        // The request is built only once a token is available. It filters by this panel's serial;
        // with no session data the serial falls back to -1, which formatId turns into "{id:-1}".
        AuthorizedUser.requireToken { token ->
            RestApiServerConnectivityManager.connectToAccountServer(
                disposables,
                { accountServerApi ->
                    accountServerApi.getPanels(
                        token,
                        ManageableDevicesActivity.panelFields,
                        formatId(accountPanelData?.serialNumberLong ?: -1L)
                    )
                },
                { response ->
                    val body = response.body()
                    // A non-2xx response is reported as a lost connection, the same as a transport
                    // failure below. It does not use any error text from the body.
                    if (!response.isSuccessful) {
                        DialogHelper.showInfoDialog(this@BrivaTorFragment.getActivityFragmentManager(), getString(R.string.features_internet_connection_lost))
                    } else if (body != null && !body.isAnyError) {
                        // This branch is reached only when the body exists and reports no error,
                        // so result is taken as present. Only the first matching panel is passed
                        // on.
                        val panels = body.result!!
                        if (panels.isNotEmpty()) {
                            viewModel.setAccountPanelData(panels[0])
                        }
                    } else {
                        // Shadows the fragment's context with a local val so the null check holds
                        // for the call below. A detached fragment shows the dialog with a null
                        // message.
                        val context = context
                        DialogHelper.showInfoDialog(
                            this@BrivaTorFragment.getActivityFragmentManager(),
                            if (context != null) body?.error?.getLocalizedDescription(context) else null
                        )
                    }
                    // Runs after every kind of response, including errors, so the stations load
                    // even when the account data could not be refreshed.
                    viewModel.initStations()
                    updateGuestEngineerVisibility()
                },
                {
                    // Transport-level failure path. It mirrors the unsuccessful-response handling
                    // and then does the same station and visibility refresh.
                    DialogHelper.showInfoDialog(this@BrivaTorFragment.getActivityFragmentManager(), getString(R.string.features_internet_connection_lost))
                    viewModel.initStations()
                    updateGuestEngineerVisibility()
                }
            )
        }
    }

    private val binding: BrivaTorBinding
        get() = _binding!!

    /**
     * Wires the tap handlers once per view. Every edit row except power-lost is wrapped in
     * guardEditable here; power-lost applies the same guard inside showPowerLostDialog.
     */
    private fun setupViews(context: Context) {
        setupPowerLostListener()

        val binding = binding

        // show edit-account modal
        binding.dorvoTiaAccountField.setOnClickListener {
            ActionGuard.guardEditable(requireActivity()) { showMainServerDialog() }
        }

        // show test-period dialog
        binding.dorvoTiaTestPeriodField.setOnClickListener {
            ActionGuard.guardEditable(requireActivity()) { showTestPeriodDialog(context) }
        }

        // show Edit server dialog
        binding.alarmServersAddressField.setOnClickListener {
            ActionGuard.guardEditable(requireActivity()) { showEditPanelDialog() }
        }

        // The protocol row is shown only for UProxMPX and UProxMPXG devices. This check runs once
        // at setup and is not repeated when panel settings change.
        binding.commsProtocolField.visibility =
            if (panelSettings?.deviceCode == DeviceType.UProxMPX || panelSettings?.deviceCode == DeviceType.UProxMPXG) View.VISIBLE else View.GONE
        binding.commsProtocolField.setOnClickListener {
            ActionGuard.guardEditable(requireActivity()) { showProtocolDialog() }
        }

        // SIA key edits open with the current key. Whether this row is visible is decided later,
        // in refreshDorvoTiaUi.
        binding.siaEncKeyField.setOnClickListener {
            ActionGuard.guardEditable(requireActivity()) { showEncryptionKeyDialog() }
        }
    }

    /**
     * Fills one server row from an address that may be null. The state, whether the user is the
     * owner, and the panel's communication setting together pick the icon, label and label colour.
     * The row then goes to bindServerInfo with the same state and owner flag.
     */
    private fun bindServerAddress(b: DorvoTiaItemBinding, address: ServerAddress?) {
        val isOwner = AuthorizedUser.isOwner(accountPanelData)
        // A null address gives a null state. That null is passed on unchanged to every DeviceIcons
        // lookup.
        val state = address?.state

        val icon = b.ivDorvoTia
        val infoText = b.tvDorvoTiaLink

        icon.setImageDrawable(
            DeviceIcons.consoleIcon(requireContext(), state, isOwner, panelSettings?.communication)
        )
        infoText.text = getString(DeviceIcons.dorvoTiaConnectionText(state, panelSettings?.communication))

        infoText.setTextColor(
            getColor(
                DeviceIcons.consoleColor(
                    state,
                    isOwner,
                    panelSettings?.communication
                )
            )
        )

        bindServerInfo(b, state, isOwner)
    }

    /**
     * Builds one coloured line listing the available channels. GSM is always listed; Ethernet and
     * Wi-Fi are listed only when panel settings report support for them. The labels are joined
     * with " | ", and each label gets its own colour for the given state and owner flag.
     */
    private fun bindServerInfo(b: DorvoTiaItemBinding, state: Int?, isOwner: Boolean) {
        val gsm = getString(R.string.view_alarm_server_gsm)
        val eth = if (panelSettings?.isEthernetSupported == true)
            getString(R.string.view_alarm_server_ethernet) else null
        val wifi = if (panelSettings?.isWiFiSupported == true)
            getString(R.string.view_alarm_server_wifi) else null

        // listOfNotNull drops the unsupported channels. For example, label lengths 3, 8 and 4 give
        // "xxx | yyyyyyyy | zzzz", with Ethernet starting at index 6 and Wi-Fi at 17.
        val keys = listOfNotNull(gsm, eth, wifi).joinToString(" | ")
        val span = SpannableStringBuilder(keys)

        val gsmColor = getColor(DeviceIcons.gsmColor(state, isOwner))
        val ethColor = getColor(DeviceIcons.ethernetColor(state, isOwner))
        val wifiColor = getColor(DeviceIcons.wifiColor(state, isOwner))

        // GSM is always first in the joined text, so its span starts at 0 without a search.
        span.setSpan(ForegroundColorSpan(gsmColor), 0, gsm.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        eth?.let {
            // The other labels are found by searching the joined text, because their offsets
            // depend on which channels were included.
            val idx = span.indexOf(it)
            span.setSpan(ForegroundColorSpan(ethColor), idx, idx + it.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        wifi?.let {
            val idx = span.indexOf(it)
            span.setSpan(ForegroundColorSpan(wifiColor), idx, idx + it.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        b.tvDorvoTiaConnectionChannelsStates.text = span
    }

    private fun setupPowerLostListener() {
        binding.powerLostField.setOnClickListener {
            showPowerLostDialog()
        }
    }

    /**
     * A null or zero timeout shows the "immediately" text. Any other value is put into the
     * {{TIME}} placeholder, matched ignoring case; for example, 15 gives the time template with
     * "15" in place of the placeholder.
     */
    private fun updatePowerLostText() {
        val time = panelSettings?.powerLostTimeoutMinutes
        val v: String
        if (time == null || time == 0) {
            v = getString(R.string.feature_panel_power_lost_state_immediately)
        } else {
            v = getString(R.string.feature_panel_power_lost_state_time)
                .replace("{{TIME}}", panelSettings?.powerLostTimeoutMinutes.toString(), true)
        }
        binding.powerLostField.setValueText(v)
    }

    /**
     * Each add inserts at the index equal to the current size, so the result is simply [0, 5, 10,
     * 15, 20, 30, 45, 60]. buildPowerLostOptions relies on this order to pair labels with values
     * by index.
     */
    private fun getPowerLostTimeouts(): List<Int> {
        return mutableListOf<Int>().apply {
            add(0, 0)
            add(1, 5)
            add(2, 10)
            add(3, 15)
            add(4, 20)
            add(5, 30)
            add(6, 45)
            add(7, 60)
        }
    }

    /**
     * A null server or a missing test period gives an empty string through formatTestPeriod. If
     * the fragment has no context, the row gets null instead.
     */
    private fun updateTestPeriodText(server: DorvoTia?) {
        val seconds = server?.testPeriod
        val text = context?.let { formatTestPeriod(it, seconds) }
        binding.dorvoTiaTestPeriodField.setValueText(text)
    }

    /**
     * Read from the stored session on each access. requireContext throws if the fragment is not
     * attached.
     */
    val accountPanelData: AccountPanelData?
        get() = SessionStore.getSession(requireContext())?.accountPanelData

    /**
     * The alarm-server layout is visible only when an account is selected or a monitoring station
     * is set, and the current web user is not among the panel's guest engineers. Every other case
     * hides it.
     */
    private fun updateGuestEngineerVisibility() {
        // A missing session, panel data, guest map or web user all count as "not a guest
        // engineer".
        val isGuestEngineer =
            accountPanelData?.guestEngineersInfo?.containsKey(UserSession.getWebUser(requireContext())?.id) ?: false
        if (AuthorizedUser.getSelectedAccount() != null
            || accountPanelData?.monitoringAlarmStationId != null
        ) {
            if (!isGuestEngineer) {
                binding.brivaTorLayout.visibility = ViewGroup.VISIBLE
            } else {
                binding.brivaTorLayout.visibility = ViewGroup.GONE
            }
        } else {
            binding.brivaTorLayout.visibility = ViewGroup.GONE
        }
    }

    private fun showMainServerDialog() {
        DialogHelper.showDialogFragment(EditAccountNumberDialogFragment(), activity?.supportFragmentManager)
    }

    private fun showProtocolDialog() {
        // Does nothing if no DorvoTia item is cached, since the dialog needs an entity to edit.
        val server = dorvoTia ?: return
        val title = getString(R.string.feature_alarm_station_protocol_title)
        // Options are keyed by the protocol's value, which is also what refreshDorvoTiaUi
        // matches against.
        val options = DorvoTiaProtocol.values().map { it.value to SettingInfo(it.displayName) }
        // A server without a protocol is shown with UProxConsole preselected. This matches
        // refreshDorvoTiaUi, where UProxConsole is the protocol that hides the SIA key row.
        val currentValue = server.communicationProtocol
            ?: DorvoTiaProtocol.UProxConsole.value

        // The dialog edits the entity's "protocol" field, using the integer keys built from each
        // protocol's value.
        val dialog = EditDynamicRadioGroupDialogFragmentV2.create(
            IntegerSettingsDialogData(
                title = title,
                items = options,
                currentValue = currentValue,
                entity = server,
                fieldName = "protocol"
            )
        )
        DialogHelper.showDialogFragment(dialog, activity?.supportFragmentManager)
    }

    private fun showEncryptionKeyDialog() {
        // Passes the current key, which may be null, straight to the dialog.
        val dialog = EditSiaEncryptionKeyFragment.newInstance(dorvoTia?.siaEncryptionKey)
        DialogHelper.showDialogFragment(dialog, activity?.supportFragmentManager)
    }

    /**
     * Does nothing without a cached server. The 13 choices are periods in seconds, each labelled
     * by formatTestPeriod. When no period is set, 60 is preselected.
     */
    private fun showTestPeriodDialog(context: Context) {
        val server = dorvoTia ?: return
        val title = getString(R.string.feature_panel_alarm_server_test_period_header)
        val options = arrayOf(60, 90, 120, 300, 600, 900, 1800, 3600, 7200, 10800, 14400, 21600, 28800).map {
            it to SettingInfo(formatTestPeriod(context, it))
        }
        val currentValue = server.testPeriod ?: 60

        // The list is long enough that the scrollable single-column layout is requested. The
        // chosen value is written to the "testPeriod" field.
        val dialog = EditDynamicRadioGroupDialogFragmentV2.create(
            IntegerSettingsDialogData(
                title = title,
                items = options,
                currentValue = currentValue,
                entity = server,
                contentSizeType = LayoutMode.OneScrollable,
                fieldName = "testPeriod"
            )
        )
        DialogHelper.showDialogFragment(dialog, activity?.supportFragmentManager)
    }

    private fun showEditPanelDialog() {
        DialogHelper.showDialogFragment(EditServerAddressDialogFragment(), activity?.supportFragmentManager)
    }

    /**
     * The guard wraps the whole dialog build, so an uneditable device never gets as far as the
     * option lists. When no panel settings are cached, the dialog gets a default-constructed
     * PanelSettings.
     */
    private fun showPowerLostDialog() {
        ActionGuard.guardEditable(requireActivity()) {
            val options = this.buildPowerLostOptions(this.requireContext())
            // timeouts and options are parallel lists of 8 entries each; the picker shows
            // options[i] for the value timeouts[i].
            val timeouts = this.getPowerLostTimeouts()
            val pickerData = EditDorvoTiaPowerReportTimeDialogFragment.DeviceNumberPickerDialogData(
                R.string.feature_panel_power_lost_title,
                R.string.base_button_cancel,
                R.string.base_button_save,
                timeouts,
                options
            )
            val dialog = EditDorvoTiaPowerReportTimeDialogFragment.newInstance(
                this.panelSettings ?: PanelSettings(),
                pickerData
            )
            DialogHelper.showDialogFragment(dialog, this.activity?.supportFragmentManager)
        }
    }

    /**
     * Produces labels in the same order as getPowerLostTimeouts: index 0 is "immediately", and
     * each later index fills the time template with that index's timeout. For example, index 6
     * reads 45.
     */
    private fun buildPowerLostOptions(context: Context): List<String> {
        val timeouts = getPowerLostTimeouts()
        val options = mutableListOf<String>()
        options.add(context.getString(R.string.feature_panel_power_lost_state_immediately))
        // the first timeout (0) is already covered by the "immediately" option
        for (i in 1 until timeouts.size) {
            options.add(
                context.getString(R.string.feature_panel_power_lost_state_time)
                    .replace("{{TIME}}", timeouts[i].toString(), true)
            )
        }
        return options
    }

    /**
     * Three streams all feed refreshDorvoTiaUi. The item stream passes its new value. The cache
     * selection and panel-settings selection streams re-read the current cached item, so a
     * settings change also redraws the server rows and the SIA row visibility.
     */
    private fun subscribeToStores() {
        Labs.dorvoTiaCache.itemSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy { refreshDorvoTiaUi(it) }
            .addTo(disposables)

        Labs.dorvoTiaCache.selectionSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy {
                refreshDorvoTiaUi(Labs.dorvoTiaCache.item)
            }
            .addTo(disposables)

        EntitiesNotifier.getPanelSettingsNotifier().selectionSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy { refreshDorvoTiaUi(Labs.dorvoTiaCache.item) }
            .addTo(disposables)
    }

    /**
     * Redraws every alarm-server row. When server is null, the account, protocol and key rows keep
     * their old text, but both server rows are rebound with null addresses and the test period
     * becomes empty.
     */
    private fun refreshDorvoTiaUi(server: DorvoTia?) {
        activity?.runOnUiThread {
            updatePowerLostText()
            server?.run {
                binding.dorvoTiaAccountField.setValueText(accountToString)

                // A protocol value with no matching enum entry gives null. The protocol row then
                // keeps its previous text.
                val protocol = DorvoTiaProtocol.values().firstOrNull { it.value == communicationProtocol }
                val siaEncKey = siaEncryptionKey

                with(binding) {
                    protocol?.let { commsProtocolField.setValueText(it.displayName) }

                    // An empty or blank key is shown as "disabled". Otherwise the row shows the
                    // change action and never the key itself.
                    if (siaEncKey.isNullOrBlank()) {
                        siaEncKeyField.setValueText(R.string.feature_anti_masking_state_disabled)
                    } else {
                        siaEncKeyField.setValueText(R.string.base_button_change)
                    }

                    // The SIA row shows only on UProxMPX or UProxMPXG devices whose protocol is
                    // not UProxConsole. An unrecognised (null) protocol counts as not
                    // UProxConsole, so the row stays visible on those devices.
                    val shouldShowSia =
                        protocol != DorvoTiaProtocol.UProxConsole &&
                                (panelSettings?.deviceCode == DeviceType.UProxMPX ||
                                        panelSettings?.deviceCode == DeviceType.UProxMPXG)

                    siaEncKeyField.visibility = if (shouldShowSia) View.VISIBLE else View.GONE
                }
            }

            binding.dorvoTiaView1.let {
                // The main address goes into the first row and the reserve address into the
                // second; the names set just below number them 1 and 2 to match.
                bindServerAddress(it, server?.main)
            }
            binding.dorvoTiaView2.let {
                bindServerAddress(it, server?.reserve)
            }
            binding.dorvoTiaView1.tvDorvoTiaName.text = "${getString(R.string.base_server)} 1"
            binding.dorvoTiaView2.tvDorvoTiaName.text = "${getString(R.string.base_server)} 2"
            updateTestPeriodText(server)
        }
    }

    override fun onCreateView(i: LayoutInflater, c: ViewGroup?, state: Bundle?): View? {
        _binding = BrivaTorBinding.inflate(i, c, false)
        return binding.root
    }

    /**
     * Final disposal happens here, after onDestroyView has already cleared the container. A
     * disposed container drops anything added to it later.
     */
    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Subscriptions are cleared before the binding is released, so no store callback can reach a
     * null binding after this point.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume keeps the screen in sync with changes made on screens reached
        // from here, such as the company-role picker.
        refreshPanelAccountInfo()
    }

    private lateinit var viewModel: AlarmStationViewModel

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        // Must be assigned before setContent and before any server response, because both read
        // viewModel.
        viewModel = ViewModelProvider(this)[AlarmStationViewModel::class.java]
        binding.alarmServersAddressField.setValueText(R.string.base_button_edit)
        setHasOptionsMenu(true)

        // Draws from the cached item right away, before the store subscriptions made in onResume
        // deliver updates.
        refreshDorvoTiaUi(dorvoTia)
        setupViews(requireContext())
        // The guest-engineer check is done once here. Its result is fixed into the Compose content
        // and changes the toolbar title.
        val isGuestEngineer = accountPanelData
            ?.guestEngineersInfo
            ?.containsKey(UserSession.getWebUser(requireContext())?.id) == true
        if (isGuestEngineer) {
            (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.feature_statistic_titles_companies)
        }
        binding.baseAlarmStationCompose.setContent {
            AppTheme {
                renderMainContent(isGuestEngineer)
            }
        }
    }

    /**
     * The order of the branches matters. A guest engineer sees the known stations, or the base
     * card if there are none. Otherwise existing alarm-station info wins. A service company
     * without it gets the base card. With no selected account and no stations the base card also
     * shows, and every remaining case renders nothing.
     */
    @Composable
    private fun renderMainContent(isGuestEngineer: Boolean) {
        // Up to two entries: the monitoring station and the alarm station, each included only when
        // its current value is non-null.
        val monitoringStations = listOfNotNull(
            viewModel.getMonitoringStationInfo().value,
            viewModel.getAlarmStationInfo().value
        )

        when {
            isGuestEngineer && monitoringStations.isNotEmpty() -> {
                renderCompanyList(monitoringStations)
            }

            isGuestEngineer -> {
                renderBaseCompanyInfo()
            }

            viewModel.getAlarmStationInfo().value != null -> {
                renderMonitoringCompanyInfo()
            }

            AuthorizedUser.getSelectedAccount() == CompanyRole.SERVICE_COMPANY -> {
                // Reaching this branch already means the alarm-station info is null, so the base
                // card is what shows.
                if (viewModel.getAlarmStationInfo().value == null) {
                    renderBaseCompanyInfo()
                }
            }

            AuthorizedUser.getSelectedAccount() == null && monitoringStations.isEmpty() -> {
                renderBaseCompanyInfo()
            }

            else -> {

            }
        }
    }

    @Composable
    private fun renderCompanyList(companies: List<AlarmStationDisplayInfo>) {
        Column(
            modifier = Modifier.fillMaxSize().padding(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.Top)
        ) {
            companies.forEach { company ->
                renderCompanyInfoBlock(company)
            }
        }
    }

    @Composable
    private fun renderBaseCompanyInfo() {
        Column(
            modifier = Modifier.fillMaxWidth().wrapContentHeight(),
            horizontalAlignment = Alignment.Start
        ) {
            val context = LocalContext.current
            val role = if (AuthorizedUser.getSelectedAccount() == CompanyRole.SERVICE_COMPANY) {
                stringResource(id = R.string.feature_company_role_monitoring)
            } else {
                stringResource(id = R.string.feature_panel_additional_info_affiliation_company)
            }
            val cardTitle = if (AuthorizedUser.getSelectedAccount() == CompanyRole.SERVICE_COMPANY) {
                stringResource(id = R.string.feature_company_role_monitoring)
            } else {
                stringResource(id = R.string.feature_application_select_company_header)
            }

            Text(role, modifier = Modifier.padding(vertical = 16.dp), color = AccentTextColor)
            // Null if the drawable cannot be loaded. The card is then given no logo.
            val baseImage = AppCompatResources.getDrawable(context, R.drawable.ic_alarm_station)?.toBitmap()?.asImageBitmap()

            FieldViewCompose(
                title = cardTitle,
                logo = baseImage,
                onClick = {
                    // a service company may only pick a monitoring company
                    val selection = CompanyRolesFragment.create(
                        if (AuthorizedUser.getSelectedAccount() == CompanyRole.SERVICE_COMPANY) {
                            listOf(CompanyRole.MONITORING_COMPANY)
                        } else {
                            CompanyRole.values().toList()
                        },
                        ::refreshPanelAccountInfo
                    )
                    FragmentNavigator.replaceFragment(selection, requireActivity().supportFragmentManager, R.id.flSession)
                }
            )
        }
    }

    @Composable
    private fun renderCompanyInfoBlock(item: AlarmStationDisplayInfo) {
        val drawableRes = R.drawable.ic_alarm_station
        // Unlike the other cards, this one requires the default icon and throws if the drawable is
        // missing.
        val baseImage = AppCompatResources.getDrawable(LocalContext.current, drawableRes)!!.toBitmap().asImageBitmap()

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(CardBackgroundColor, RoundedCornerShape(5.dp))
                .padding(top = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val logo = item.logo ?: baseImage

            Image(bitmap = logo, contentDescription = item.name)
            Spacer(modifier = Modifier.height(16.dp))
            Text(item.name, color = TextColor, fontSize = 18.sp)
            Spacer(modifier = Modifier.height(16.dp))
            // Any role other than service or monitoring is shown with the mixed-role text.
            val roleRes = when (item.role) {
                CompanyRole.SERVICE_COMPANY -> R.string.feature_company_role_service
                CompanyRole.MONITORING_COMPANY -> R.string.feature_company_role_monitoring
                else -> R.string.feature_company_role_mixed
            }
            Text(stringResource(id = roleRes), color = TextColor, textDecoration = TextDecoration.Underline)
            Spacer(modifier = Modifier.height(16.dp))
            Column(modifier = Modifier.fillMaxWidth().wrapContentHeight()) {
                AndroidViewBinding(ViewEditFieldBinding::inflate) {
                    ivEditFieldIcon.visibility = View.GONE
                    // The ID row hides both divider lines; the rows below hide only the bottom
                    // one.
                    tvEditFieldName.text = "ID"
                    tvEditFieldValue.text = "${item.id}"
                    ivEditFieldLineBottom.visibility = View.GONE
                    ivEditFieldLineTop.visibility = View.GONE
                }
                val context = LocalContext.current
                AndroidViewBinding(ViewEditFieldBinding::inflate) {
                    ivEditFieldIcon.visibility = View.GONE
                    tvEditFieldName.text = context.getString(R.string.base_serial)
                    // The serial comes from the cached panel settings, not from the card's item,
                    // so every card shows the same panel serial. It is 0 when no settings are
                    // cached.
                    tvEditFieldValue.text = SerialFormatter.formatSerial(panelSettings?.serial ?: 0L)
                    ivEditFieldLineBottom.visibility = View.GONE
                }
                // The phone row is added only when the item has a system phone.
                if (item.systemPhone != null) {
                    AndroidViewBinding(ViewEditFieldBinding::inflate) {
                        ivEditFieldIcon.visibility = View.GONE
                        tvEditFieldName.text = context.getString(R.string.feature_phone_number_title)
                        tvEditFieldValue.text = item.systemPhone
                        ivEditFieldLineBottom.visibility = View.GONE
                    }
                }
            }
        }
    }

    @Composable
    private fun renderMonitoringCompanyInfo() {
        Column(
            modifier = Modifier.fillMaxWidth().wrapContentHeight(),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                stringResource(id = R.string.feature_company_role_monitoring),
                modifier = Modifier.padding(vertical = 16.dp),
                color = TextColor
            )
            val context = LocalContext.current
            val stationName = viewModel.getAlarmStationInfo().value?.name
            val logo = viewModel.getAlarmStationInfo().value?.logo
                ?: AppCompatResources.getDrawable(context, R.drawable.ic_alarm_station)?.toBitmap()?.asImageBitmap()

            FieldViewCompose(
                title = stationName ?: stringResource(id = R.string.feature_company_role_monitoring),
                logo = logo
            )
        }
    }

    companion object {
        /**
         * Maps a period in seconds to a localised label. Null gives an empty string. Known values
         * get minute or hour wording; for example, 90 gives "1 <min> <30 sec>" and 7200 gives
         * 7200/3600 = 2 with the plural hours suffix. Any other value, such as 45, is shown as "45
         * <sec>".
         */
        fun formatTestPeriod(context: Context, seconds: Int?): String {
            val locale = Locale.getDefault()
            if (seconds == null) return ""
            return when (seconds) {
                60 -> String.format(locale, "%d %s", 1, context.getString(R.string.time_action_min_suffix))
                90 -> String.format(locale, "%d %s %s", 1, context.getString(R.string.time_action_min_suffix), context.getString(R.string.feature_auto_cancel_alarm_state_30_sec))
                120 -> String.format(locale, "%d %s", 2, context.getString(R.string.time_action_min_suffix))
                300 -> String.format(locale, "%d %s", 5, context.getString(R.string.time_action_min_suffix))
                600 -> String.format(locale, "%d %s", 10, context.getString(R.string.time_action_min_suffix))
                900 -> String.format(locale, "%d %s", 15, context.getString(R.string.time_action_min_suffix))
                1800 -> String.format(locale, "%d %s", 30, context.getString(R.string.time_action_min_suffix))
                3600 -> String.format(locale, "%d %s", 1, context.getString(R.string.time_action_hour_suffix))
                7200, 10800, 14400, 21600, 28800 ->
                    String.format(locale, "%d %s", seconds / 3600, context.getString(R.string.time_action_hours_suffix))
                else -> String.format(locale, "%d %s", seconds, context.getString(R.string.time_action_sec_suffix))
            }
        }
    }

    /**
     * Builds the id filter sent with the panel query. For example, 123 gives "{id:123}".
     */
    private fun formatId(id: Long): String {
        return "{id:$id}"
    }
}
