/*
 * Shows a dialog where the user picks whether a panel's SIM card is tracked, and sends a changed
 * choice to the account server. onViewCreated checks the radio button for the panel's current mode
 * and wires the close, cancel and save buttons, and save submits only a changed mode.
 * submitTrackType keeps the value in pendingTrackValue until a response or failure arrives, moves
 * the dialog through process, success or fail states, and passes the new mode to the callback
 * given to newInstance. onStop clears the request, and onStart resends any value still pending.
 */
package devices.dialogfragment

import android.os.Bundle
import android.view.View
import commondialogs.BaseDialogFragment
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import commondialogs.changeToSuccessWindow
import app.auth.AuthorizedUser
import app.auth.viewBinding
import app.binding.EditFieldBinding2 as DialogEditPanelTrackSimBinding
import app.network3.RestApiServerConnectivityManager
import org.dorbezo.mss.R
import org.dorbezo.mss.model.AccountPanelData
import org.dorbezo.mss.model.TrackSimType

class EditTrackSimDialogFragment : BaseDialogFragment(R.layout.dialog_edit_panel_track_sim) {

    companion object {

        fun newInstance(
            panelData: AccountPanelData,
            actionOnSuccess: (TrackSimType) -> Unit
        ): EditTrackSimDialogFragment =
            EditTrackSimDialogFragment().apply {
                // panel is lateinit and read in onViewCreated, so the fragment must be built
                // through newInstance before its view is created.
                this.panel = panelData
                onSuccessListener = actionOnSuccess
            }
    }

    private lateinit var panel: AccountPanelData
    private var onSuccessListener: (TrackSimType) -> Unit = {}
    /**
     * Non-null only while a request is in flight, so a request cancelled by onStop is resent in
     * onStart.
     */
    private var pendingTrackValue: String? = null
    private var disposables: io.reactivex.rxjava3.disposables.CompositeDisposable = io.reactivex.rxjava3.disposables.CompositeDisposable()

    private val binding: DialogEditPanelTrackSimBinding by viewBinding(
        DialogEditPanelTrackSimBinding::bind
    )

    private fun onCloseClick(v: View) {
        dismiss()
    }

    private fun onCancelClick(v: View?) {
        dismiss()
    }

    private fun onSaveClick(v: View?) {
        submitSelectedType()
    }

    // Sends the chosen tracking mode for this panel to the server; failures offer a retry
    private fun submitTrackType(value: String) {
        pendingTrackValue = value
        changeToProcessWindow()
        // A disposed CompositeDisposable also disposes anything added later, so the old one is
        // dropped for a fresh container, which cancels any earlier request.
        disposables.dispose()
        disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()

        AuthorizedUser.requireToken { token ->
            RestApiServerConnectivityManager.connectToAccountServer(
                compositeDisposable = disposables,
                request = { accountServerApi ->
                    accountServerApi.sendSimCardTrack(token, panel.serialNumberLong ?: 0, value)
                },
                onSuccess = { response ->
                    pendingTrackValue = null
                    if (response.isSuccessful) {
                        response.body().run {
                            // A null body or an error in the body shows the fail window with the
                            // server's localized description, and its retry resends the same
                            // value.
                            if (this == null || isAnyError()) {
                                changeToFailWindow(
                                    { submitTrackType(value) },
                                    this?.error?.getLocalizedDescription(requireContext())
                                )
                            } else {
                                // Maps the sent string back to the enum, and an unmatched string
                                // falls back to DISABLED, so the callback always gets a mode.
                                onSuccessListener(
                                    TrackSimType.values().find {
                                        it.value == value
                                    } ?: TrackSimType.DISABLED
                                )
                                changeToSuccessWindow()
                            }
                        }
                    } else {
                        // A non-successful HTTP response shows the fail window without a
                        // description.
                        changeToFailWindow({
                            submitTrackType(value)
                        })
                    }
                },
                onFail = {
                    pendingTrackValue = null
                    changeToFailWindow({
                        submitTrackType(value)
                    })
                }
            )
        }
    }

    private fun isTrackTypeChanged(type: TrackSimType) =
        panel.trackType != type

    private fun selectCurrentTrackType() {
        when (panel.trackType) {
            // Any mode other than TRACK, including DISABLED, checks editButton1.
            TrackSimType.TRACK -> binding.editButton0.isChecked = true
            else -> binding.editButton1.isChecked = true
        }
    }

    private fun initRadioButtons() {
        selectCurrentTrackType()
    }

    private fun submitSelectedType() {
        val currentType = when {
            binding.editButton0.isChecked -> TrackSimType.TRACK
            else -> TrackSimType.DISABLED
        }
        // If the selection matches the panel's current mode, nothing is sent and the dialog stays
        // open.
        if (isTrackTypeChanged(currentType))
            submitTrackType(currentType.value)
    }

    private fun setupListeners() {
        with(binding) {
            editFieldClose.setOnClickListener(::onCloseClick)
            cancel.setOnClickListener(::onCancelClick)
            action.setOnClickListener(::onSaveClick)
        }
    }

    override fun onDestroyView() {
        disposables.dispose()
        super.onDestroyView()
    }

    override fun onStop() {
        // clear cancels the running request but leaves the container usable, while onDestroyView
        // disposes it for good.
        disposables.clear()
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        // Resends a request that onStop cancelled before it finished.
        pendingTrackValue?.let { submitTrackType(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRadioButtons()
        setupListeners()
    }
}
