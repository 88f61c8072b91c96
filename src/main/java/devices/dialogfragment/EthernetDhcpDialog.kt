/*
 * Shows a dialog that edits a panel's Ethernet addressing, either dynamic or static with IP
 * address, mask, gateway and DNS. create() stores the current settings, and onViewCreated then
 * fills the form and wires the listeners. When the action button is pressed, the form is read into
 * a new PanelSettings and checked by shouldApply. If it passes, applyNewSettings shows a progress
 * window, starts a success watcher and a failure watcher in a fresh CompositeDisposable, and sends
 * an update command over the websocket. When either watcher emits, it disposes the whole set, so
 * the other watcher stops.
 */
package devices.dialogfragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.auth.viewBinding
import app.extender.EntityLabs
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers as IoSchedulers
import commondialogs.BaseDialogFragment
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import commondialogs.changeToSuccessWindow
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.dorbezo.mss.R
import app.binding.EditNetworkBinding as DialogEditPanelDhcpBinding
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.WebSocketResponse
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class EthernetDhcpDialog : BaseDialogFragment(R.layout.dialog_edit_panel_dhcp) {

    private lateinit var panel: PanelSettings
    /**
     * This is a var because a disposed CompositeDisposable cannot hold new subscriptions, so
     * applyNewSettings replaces it on every attempt.
     */
    private var disposables = CompositeDisposable()
    private val binding by viewBinding(DialogEditPanelDhcpBinding::bind)

    /**
     * rbEditButton0 means dynamic addressing; any other checked state, which populateFields sets
     * through rbEditButton1, means static.
     */
    private fun isDynamicSelected(): Boolean = binding.rbEditButton0.isChecked

    private fun matchesIpAddress(string: String): Boolean =
        IP_ADDRESS_PATTERN.matcher(string).matches()

    private fun matchesPartialIp(string: String): Boolean =
        IP_ADDRESS_PARTIAL_PATTERN.matcher(string).matches()

    private fun applyIfChanged() {
        val newSettings = buildPanelSettings()
        if (shouldApply(newSettings)) applyNewSettings(newSettings)
    }

    private fun bindListeners() {
        binding.ivEditFieldClose.setOnClickListener { dismiss() }
        binding.btnEditCancel.setOnClickListener { dismiss() }
        binding.btnEditAction?.setOnClickListener { applyIfChanged() }
        // Switching modes only hides or shows the static fields; their text is kept and is ignored
        // while dynamic is selected.
        binding.rgEdit.setOnCheckedChangeListener { _, _ -> updateStaticFieldsVisibility() }
        // Prefill an empty DNS field with the gateway address once the gateway is a complete IP
        binding.etlDns.onFocusChangeListener =
            View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                if (hasFocus) {
                    val isDnsBlank = binding.etlDns.text.isNullOrBlank()
                    if (isDnsBlank && matchesIpAddress(binding.etlGateway.text.toString())) {
                        binding.etlDns.setText(binding.etlGateway.text)
                        // This moves the cursor to the end of the copied gateway text.
                        binding.etlDns.setSelection(binding.etlDns.text.toString().length)
                    }
                }
            }
    }

    private fun setupInputWatchers() {
        // Each field gets its own watcher instance, so each keeps its own last valid text.
        arrayOf(binding.etlDns, binding.etlIpAddress, binding.etlGateway, binding.etlSubnetMask)
            .forEach { editText ->
                editText.addTextChangedListener(createIpTextWatcher())
            }
    }

    private fun updateStaticFieldsVisibility() {
        binding.clStaticDetails.visibility = if (isDynamicSelected()) View.GONE else View.VISIBLE
    }

    private fun showRetryDialog(action: () -> Unit, message: String? = null) {
        changeToFailWindow(action, message)
    }

    /**
     * Only failed replies reach onNext. Twenty seconds without any panelSettingsUpdates emission raises
     * onError. Either path stops the success watcher as well and offers a retry with the same
     * settings.
     */
    private fun observeUpdateFailures(settings: PanelSettings) {
        // The timeout sits before the filter, so any reply on panelSettingsUpdates, including a
        // successful one, restarts the 20-second clock.
        val subscription = (SubscriptionRegistry.panelSettingsUpdates
                .timeout(20L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter { reply: WebSocketResponse -> reply.failed() }).subscribeBy(
            onError = {
                disposables.dispose()
                showRetryDialog({ applyNewSettings(settings) })
            },
            onNext = { reply: WebSocketResponse ->
                disposables.dispose()
                showRetryDialog(
                    { applyNewSettings(settings) },
                    reply.getLocalizedErrorDescription(requireContext())
                )
            })
        disposables.add(subscription)
    }

    private fun applyPanelSettings(settings: PanelSettings) {
        val subscription =
            (EntityLabs.panelSettingsLab.selectionSubject
                    .subscribeOn(IoSchedulers.io())
                    .timeout(20L, TimeUnit.SECONDS)
                    .observeOn(IoSchedulers.io())
                    .filter {
                        // Success needs all four Ethernet values reported by the selected entity
                        // to equal the values just sent. A partial match is dropped and does not
                        // reset anything.
                        settings.ethernetIPMask == it.ethernetIPMask &&
                                settings.ethernetDNS == it.ethernetDNS &&
                                settings.ethernetGateway == it.ethernetGateway &&
                                settings.ethernetIPAddress == it.ethernetIPAddress
                    }
                    .observeOn(AndroidSchedulers.mainThread())).subscribeBy(
                onError = { showRetryDialog({ applyNewSettings(settings) }) },
                onNext = {
                    disposables.dispose()
                    changeToSuccessWindow()
                })

        disposables.add(subscription)
    }

    private fun createIpTextWatcher(): TextWatcher = object : TextWatcher {
        // This starts empty, so a first edit that fails the partial check clears the field.
        private var validText = ""

        override fun afterTextChanged(s: Editable) {
            if (matchesPartialIp(s.toString())) {
                validText = s.toString()
            } else {
                s.replace(0, s.length, validText)
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    private fun applyNewSettings(settings: PanelSettings) {
        changeToProcessWindow()
        // This drops the watchers of any earlier attempt, so a retry shows only its own outcome.
        disposables.dispose()
        disposables = CompositeDisposable()
        // Both watchers are subscribed before the command goes out.
        observeUpdateFailures(settings)
        applyPanelSettings(settings)
        val commandToPanel: String =
            WebSocketCommandBuilder.updateEntity(settings)
        WebSocketManager.sendCommand(commandToPanel)
    }


    /**
     * An unchecked confirmation box always blocks. Switching from static to dynamic applies at
     * once. Staying dynamic never applies. For static mode the values must be complete and differ
     * from the panel's, even when the mode itself changed.
     */
    private fun shouldApply(settings: PanelSettings): Boolean {
        val isDynamic = isDynamicSelected()

        val modeChanged = panel.isDynamicIpAddress != isDynamic

        if (!binding.chkbxConfirmation.isChecked) return false

        if(modeChanged && isDynamic) return true

        if (isDynamic) return false

        return hasChangedSettings(settings)
    }

    private fun buildPanelSettings(): PanelSettings {
        // Dynamic mode sends all four Ethernet fields as empty strings.
        if (isDynamicSelected()) return PanelSettings(
            communication = PanelSettings.Communication(
                ethernetIPAddress = "",
                ethernetIPMask = "",
                ethernetGateway = "",
                ethernetDNS = ""
            )
        )

        // text may be null here. hasChangedSettings treats a null value as valid and compares it
        // as null.
        val ip = binding.etlIpAddress.text?.toString()
        val mask = binding.etlSubnetMask.text?.toString()
        val gateway = binding.etlGateway.text?.toString()
        val dns = binding.etlDns.text?.toString()

        return PanelSettings(
            communication = PanelSettings.Communication(
                ethernetIPAddress = ip,
                ethernetIPMask = mask,
                ethernetGateway = gateway,
                ethernetDNS = dns
            )
        )
    }

    private fun populateFields() {
        if (panel.isDynamicIpAddress) {
            binding.rbEditButton0.isChecked = true
        } else {
            binding.rbEditButton1.isChecked = true
        }
        updateStaticFieldsVisibility()
        // The watchers are attached before setText, so each stored value passes through the
        // partial check. A stored value that fails it ends up as an empty field.
        setupInputWatchers()
        binding.etlDns.setText(panel.ethernetDNS)
        binding.etlIpAddress.setText(panel.ethernetIPAddress)
        binding.etlGateway.setText(panel.ethernetGateway)
        binding.etlSubnetMask.setText(panel.ethernetIPMask)
    }

    private fun hasChangedSettings(settings: PanelSettings): Boolean {
        // Each non-null value must be a full four-octet address. For example, "10.0.0" fails, so
        // nothing is sent. The mask is checked with the same address pattern.
        val ethernetIpAddress =
            settings.ethernetIPAddress?.let { matchesIpAddress(it) } ?: true
        val ethernetGateway =
            settings.ethernetGateway?.let { matchesIpAddress(it) } ?: true
        val ethernetIpMask =
            settings.ethernetIPMask?.let { matchesIpAddress(it) } ?: true
        val ethernetDns =
            settings.ethernetDNS?.let { matchesIpAddress(it) } ?: true
        // Besides being valid, at least one of the four values must differ from the panel's
        // current settings.
        return ethernetDns && ethernetIpMask && ethernetGateway && ethernetIpAddress &&
                (panel.ethernetDNS != settings.ethernetDNS ||
                        panel.ethernetIPAddress != settings.ethernetIPAddress ||
                        panel.ethernetGateway != settings.ethernetGateway ||
                        panel.ethernetIPMask != settings.ethernetIPMask)
    }

    override fun onDestroyView() {
        // This disposes the set when the view goes, so no callback touches the released binding.
        disposables.dispose()
        super.onDestroyView()
    }

    override fun onStop() {
        // clear() cancels the pending watchers but leaves the container usable for a later
        // attempt.
        disposables.clear()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog recreated by the system was not built through create() and has no panel, so it
        // closes itself.
        if (!::panel.isInitialized) {
            dismiss()
            return
        }

        populateFields()
        bindListeners()
    }

    companion object Factory {
        private val IP_ADDRESS_PARTIAL_PATTERN: Pattern = Pattern.compile(
            "^((25[0-5]|2[0-4][0-9]|[0-1][0-9]{2}|[1-9][0-9]|[0-9])\\.){0,3}((25[0-5]|2[0-4][0-9]|[0-1][0-9]{2}|[1-9]" +
                    "[0-9]|[0-9])){0,1}$"
        )
        /**
         * Accepts exactly four octets separated by dots, with the same 0–255 rule for each octet.
         */
        private val IP_ADDRESS_PATTERN: Pattern = Pattern.compile(
            "^((25[0-5]|2[0-4][0-9]|[0-1][0-9]{2}|[1-9][0-9]" +
                    "|[0-9])\\.){3}((25[0-5]|2[0-4][0-9]|[0-1][0-9]{2}|[1-9][0-9]|[0-9])){1}$"
        )

        /**
         * This is the only path that sets panel. A dialog built another way closes itself in
         * onViewCreated.
         */
        fun create(panel: PanelSettings): EthernetDhcpDialog =
            EthernetDhcpDialog().apply { this.panel = panel }

    }
}
