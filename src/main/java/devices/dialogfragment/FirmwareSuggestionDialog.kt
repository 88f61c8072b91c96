/*
 * Suggests a firmware update by showing the panel's current version and the offered version.
 * Update is allowed only through DeviceStateGuard; it opens UpdateFirmwareDialog on the activity's
 * fragment manager and then closes this dialog. The update dialog's completion callback turns on
 * autoUpdateEnabled in the stored session. An application context is captured beforehand so that
 * this save can still run after the fragment is gone.
 */
package devices.dialogfragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.auth.DeviceStateGuard
import app.auth.SessionStore
import app.auth.viewBinding
import app.binding.FirmwareUpdateSuggestionBinding as DialogUpdateFirmwareSuggestionBinding
import app.extender.EntityLabs
import commondialogs.BaseDialogFragment
import commondialogs.DialogHelper
import org.dorbezo.mss.R
import org.dorbezo.mss.model.AccountPanelData
import org.dorbezo.mss.model.PanelSettings

class FirmwareSuggestionDialog : BaseDialogFragment(R.layout.dialog_update_firmware_suggestion) {

    private val binding: DialogUpdateFirmwareSuggestionBinding by viewBinding(DialogUpdateFirmwareSuggestionBinding::bind)

    /**
     * Falls back to a default PanelSettings, so a missing version shows as an empty string.
     */
    private val panelSettings get(): PanelSettings = EntityLabs.getPanelSettings() ?: PanelSettings()
    private val accountPanelData get(): AccountPanelData? = SessionStore.getSession(requireContext())?.accountPanelData

    /**
     * Stays empty until newInstance sets it.
     */
    private var ftpLink: String = ""
    private var firmwareVersion: String =""

    // Application context kept for the update dialog's completion callback
    private var appContext: Context? = null

    companion object {
        fun newInstance(
            firmwareUpdateVersion: String,
            ftpLink: String
        ) = FirmwareSuggestionDialog().apply {
            this.firmwareVersion = firmwareUpdateVersion
            this.ftpLink = ftpLink
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindTexts()
        setupClickListeners()
    }

    private fun bindTexts() = with(binding) {
        val current = panelSettings.version.orEmpty()
        // The label is the base string, a space, then the version. For version "2.1" this gives
        // "<button text> 2.1".
        btnUpdate.text = context?.getString(R.string.feature_panel_firmware_button) + " " + firmwareVersion
        // The {{CURRENT_VERSION}} placeholder is matched case-insensitively.
        tvUpdateSuggestionText.text = getString(R.string.feature_panel_firmware_outdated_comment)
            .replace("{{CURRENT_VERSION}}", current, ignoreCase = true)
    }


    private fun openUpdateFlow() {
        // Captured before dismissDialog, because once this fragment detaches, context is null but
        // the callback still needs SessionStore.
        appContext = context?.applicationContext
        val dialog = UpdateFirmwareDialog.Factory.create(
            panelSettings,
            ftpLink,
            firmwareVersion,
            accountPanelData
        ) { updateAutoUpdateFlag(true) }
        DialogHelper.showDialogFragment(dialog, activityFragmentManager())
        dismissDialog()
    }

    /**
     * Without a context or session, this returns and saves nothing.
     */
    private fun updateAutoUpdateFlag(enabled: Boolean) {
        // Uses the live context first, then the captured application context.
        val ctx = context ?: appContext ?: return
        val session = SessionStore.getSession(ctx) ?: return
        // The copy changes only autoUpdateEnabled and keeps the rest of accountPanelData.
        val data = session.accountPanelData.copy(autoUpdateEnabled = enabled)
        SessionStore.saveSession(ctx, session.withData(data))
    }

    private fun setupClickListeners() = with(binding) {
        ivFirmwareUpdateSuggestionClose.setOnClickListener(::onCloseClick)
        btnUpdate.setOnClickListener(::onUpdateClick)
    }

    private fun onCloseClick(view: View) = dismissDialog()

    /**
     * openUpdateFlow runs only if DeviceStateGuard invokes the lambda.
     */
    private fun onUpdateClick(view: View) = DeviceStateGuard.guardFragmentArmedAndOnline(this) { openUpdateFlow() }

    // Fragment manager of the hosting activity, or null when detached
    fun Fragment.activityFragmentManager(): FragmentManager? = activity?.supportFragmentManager
}
