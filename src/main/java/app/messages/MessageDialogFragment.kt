/*
 * Shows one message in a dialog and lets the user mark it as read on the account server.
 * newInstance sets the message and the success callback on a new fragment; onViewCreated dismisses
 * at once if either is missing, then wires the buttons and fills the views. For an unread message
 * the action button sends markMessageRead with the user's token and swaps to a process window. It
 * then shows a success window, or a fail window with retry. For a read message the same button
 * only dismisses. Request subscriptions live in disposables, which is cleared in onStop and
 * disposed in onDestroyView.
 */
package app.messages

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import app.auth.AlarmStationNames
import app.auth.AuthorizedUser
import app.auth.hideKeyboardFromFragment
import app.auth.viewBinding
import app.network3.RestApiServerConnectivityManager
import commondialogs.BaseDialogFragment
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import commondialogs.changeToSuccessWindow
import org.dorbezo.mss.R
import app.binding.DialogMessageBinding as DialogMessageViewBinding
import java.util.Calendar
import java.util.Date

/**
 * Build only through newInstance. Both lateinit fields are read once the view exists, and a
 * fragment made any other way closes itself there.
 */
class MessageDialogFragment : BaseDialogFragment(R.layout.dialog_message_view) {

    private val binding by viewBinding(DialogMessageViewBinding::bind)
    private lateinit var message: MessageModel
    /**
     * Cleared in onStop so pending request subscriptions stop while the dialog is off screen, and
     * disposed when the view is destroyed.
     */
    private val disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()

    override fun onDestroyView() {
        disposables.dispose()
        super.onDestroyView()
    }

    override fun onStop() {
        disposables.clear()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returning here keeps setupListeners and bindViews from reading an unset lateinit field,
        // which would throw.
        if (!::message.isInitialized || !::actionOnSuccess.isInitialized) {
            dismiss()
            return
        }
        setupListeners()
        bindViews()
    }

    /**
     * Reads the read flag of the given message, not the field, so each retry passes the same
     * unchanged object.
     */
    private fun confirmMessage(message: app.messages.MessageModel) {
        if (!message.isRead) {
            AuthorizedUser.requireToken { token ->
                changeToProcessWindow()

                RestApiServerConnectivityManager.connectToAccountServer(
                    disposables,
                    { accountServerApi -> accountServerApi.markMessageRead(token, message.id.toInt()) },
                    { response ->
                        if (response.body()?.isAnyError == false) {
                            // The callback gets a copy with isRead true before the success window
                            // shows, so the caller can store the read state.
                            actionOnSuccess.invoke(message.copy(isRead = true))
                            changeToSuccessWindow()
                        } else {
                            // The failure window's retry calls confirmMessage again. Each retry
                            // sends a new request until one succeeds.
                            changeToFailWindow(
                                onRepeatAction = { confirmMessage(message) },
                                hint = response.body()?.error?.getLocalizedDescription(requireContext())
                            )
                        }
                    },
                    {
                        // A transport failure has no server error to describe, so this fail window
                        // has no hint.
                        changeToFailWindow(
                            onRepeatAction = { confirmMessage(message) })
                    }
                )
            }
        } else {
            // A message that is already read has a Close label on the button, so pressing it just
            // closes the dialog.
            this.dismiss()
        }
    }



    /**
     * The created value is taken as epoch milliseconds and shown as day.month.four-digit-year in
     * the device's default time zone, after the localized "received" label.
     */
    private fun formatReceivedDate(created: Long): String {
        val date = Date(created)
        val calendar = Calendar.getInstance()
        calendar.time = date

        val format = DateFormat.format("dd.MM.yyyy", calendar)

        return "${getString(R.string.feature_message_control_received)}: ${format}"
    }


    /**
     * Set only by newInstance, so a fragment rebuilt by the system without it closes itself in
     * onViewCreated.
     */
    private lateinit var actionOnSuccess: (message: MessageModel) -> Unit

    @SuppressLint("SetTextI18n")
    private fun bindViews() {
        binding.tvHeader.text = AlarmStationNames.getLocalizedMessage(requireContext(), message)
        binding.tvTime.text = formatReceivedDate(message.created)
        hideKeyboardFromFragment()

        // The label matches the branch confirmMessage takes: Close for read messages and
        // "informed" for unread ones.
        if (message.isRead) {
            binding.btnAction.setText(R.string.base_button_close)
        } else {
            binding.btnAction.setText(R.string.base_button_informed)
        }
    }

    private fun setupListeners() {
        binding.btnClose.setOnClickListener { onCloseClicked(it) }
        binding.btnAction.setOnClickListener { onInformedClicked(it) }
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun onInformedClicked(view: View) {
        confirmMessage(message)
    }


    companion object Factory {

        /**
         * Both values are set only as fields, not in the fragment arguments.
         */
        fun newInstance(messageModel: MessageModel,
                        actionOnSuccess: (message: MessageModel) -> Unit)
                : MessageDialogFragment = MessageDialogFragment().apply {
            this.message = messageModel
            this.actionOnSuccess = actionOnSuccess
        }
    }
}
