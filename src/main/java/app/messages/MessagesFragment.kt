/*
 * Shows the messages the account server returns for the current token in a RecyclerView, and lets
 * the user open and update each one in a dialog. onViewCreated installs the adapter and a divider,
 * then loadMessages fetches the list and hands it to the adapter. The edit dialog's callback
 * writes the updated message back into the adapter at the clicked index. Requests go through a
 * CompositeDisposable that is cleared with the view and disposed with the fragment, and the
 * binding exists only between onCreateView and onDestroyView.
 */
package app.messages

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import app.auth.AuthorizedUser
import app.auth.getActivityFragmentManager
import app.binding.MessagesFragmentBinding
import app.network3.RestApiServerConnectivityManager
import commondialogs.DialogHelper
import app.ui2.EngineerFragment
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.dorbezo.mss.R

class MessagesFragment : EngineerFragment() {

    /**
     * Cleared in onDestroyView so a late reply cannot reach a view that is gone. Disposed in
     * onDestroy, after which anything added to it is disposed at once.
     */
    private val disposables = CompositeDisposable()

    /**
     * Non-null only from onCreateView until the end of onDestroyView.
     */
    private var binding: MessagesFragmentBinding? = null

    /**
     * Throws if read outside that window, for example from a callback that runs after the view is
     * destroyed.
     */
    private val requireBinding
        get() = binding!!

    private fun loadMessages(context: Context) {
        // The request runs only once a token is supplied. The three lambdas build the call from
        // the account server API, handle the response, and show a generic info dialog on the third
        // path.
        AuthorizedUser.requireToken { token ->
            RestApiServerConnectivityManager.connectToAccountServer(
                disposables,
                { accountServerApi ->
                    accountServerApi.getMyMessages(token, MESSAGE_FIELDS, "")
                },
                { response ->
                    if (response.body()?.isAnyError != false) {
                        // The check `!= false` also takes a missing body (null) as an error. In
                        // that case the dialog gets a null description.
                        DialogHelper.showInfoDialog(
                            getActivityFragmentManager(),
                            response.body()?.error?.getLocalizedDescription(context)
                        )
                    } else {
                        // A null result becomes an empty list, and the adapter always receives a
                        // mutable copy.
                        val messages = response.body()?.result ?: emptyList()
                        (requireBinding.rvMessages.adapter as MessagesAdapter)
                            .setMessages(messages.toMutableList())
                    }
                },
                { DialogHelper.showInfoDialog(getActivityFragmentManager()) }
            )
        }
    }

    /**
     * The click handler captures the clicked index. The dialog's callback later replaces the entry
     * at that same position, so the list must not be reordered while the dialog is open.
     */
    private fun createAdapter(): MessagesAdapter {
        val linkColor = ContextCompat.getColor(requireContext(), R.color.greyText)
        return MessagesAdapter(
            { message, index ->
                val dialog = MessageDialogFragment.newInstance(message) { updatedMessage ->
                    (requireBinding.rvMessages.adapter as MessagesAdapter)
                        .updateMessage(updatedMessage, index)
                }
                DialogHelper.showDialogFragment(dialog, getActivityFragmentManager())
            },
            -1,
            linkColor
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = MessagesFragmentBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(false)
        requireBinding.rvMessages.adapter = createAdapter()
        val dividerItemDecoration = DividerItemDecoration(
            context,
            DividerItemDecoration.VERTICAL
        )
        dividerItemDecoration.setDrawable(
            requireContext().getDrawable(R.drawable.divider_rv_vertical_space)!!
        )
        requireBinding.rvMessages.addItemDecoration(dividerItemDecoration)
        // Runs each time the view is created, so a recreated view fetches the list again.
        loadMessages(requireContext())
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The cast assumes the adapter installed in onViewCreated. The adapter is released before
        // requests are cleared and the binding is dropped.
        val adapter = requireBinding.rvMessages.adapter
        (adapter as MessagesAdapter).apply {
            release()
        }
        // clear rather than dispose, so the same container can still track a load if the view is
        // created again.
        disposables.clear()
        super.onDestroyView()
        binding = null
    }

    companion object {
        /**
         * Field names sent with every message request.
         */
        private val MESSAGE_FIELDS = setOf("id", "body_en", "body_ru", "body_uk", "is_readed", "created")

        fun create() = MessagesFragment()
    }
}
