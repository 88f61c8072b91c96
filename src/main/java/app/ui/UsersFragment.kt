/*
 * Lists the panel's users and opens the editor for the row that is tapped. It also offers buttons
 * to add a user and to transfer ownership. The add button navigates only through the device state
 * guard. The transfer button is set up again on every resume: it is hidden when no user qualifies,
 * and otherwise it opens a dialog listing the qualifying mobile logins. The binding exists from
 * onCreateView to onDestroyView, and requireBinding throws outside that window.
 */
package app.ui

import app.ui.UserListAdapter as UsersAdapter
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.auth.AuthorizedUser
import app.auth.DeviceStateGuard
import app.auth.FragmentNavigator
import app.auth.SessionStore
import app.auth.getActivityFragmentManager
import app.extender.EntityLabs
import app.ui2.EngineerFragment
import app.user.ui.EditUserFragment
import dialog.OwnershipTransferDialogFragment
import events.Notification
import org.dorbezo.mss.R
import app.binding.UsersBinding
import org.dorbezo.mss.model.User

class UsersFragment : EngineerFragment() {

    private var binding: UsersBinding? = null

    private fun requireBinding(): UsersBinding = checkNotNull(binding)

    /**
     * A user qualifies when it is not the panel owner and has a non-blank mobile login. The
     * current account must also be the owner or be linked to a company. The result is the list of
     * those logins.
     */
    private fun getEligibleMobileLogins(context: Context): List<String> {
        val account = SessionStore.getSession(context)
        return EntityLabs.users
            .filter { user ->
                !user.isPanelOwner(account?.accountPanelData)
                    && (AuthorizedUser.isOwner(account?.accountPanelData)
                    || account?.accountPanelData?.isLinkedToAnyCompany == true)
                    && !user.maksMobileLogin.isNullOrBlank()
            }
            .mapNotNull { it.maksMobileLogin }
    }

    /**
     * A row tap replaces the session container with the editor for that user's index.
     */
    private fun createUsersAdapter() = UsersAdapter { user ->
        FragmentNavigator.clearAndReplaceFragment(
            EditUserFragment.newInstance(user.index),
            getActivityFragmentManager()!!,
            R.id.flSession
        )
    }

    private fun bindAddButton() {
        // The guard decides whether the add screen opens at all.
        requireBinding().addUserButton.setOnClickListener { view ->
            DeviceStateGuard.guardFragmentArmedAndOnline(this) {
                FragmentNavigator.clearAndReplaceFragment(
                    UserAddFragment(),
                    getActivityFragmentManager()!!,
                    R.id.flSession
                )
            }
        }
    }

    private fun setupShareButton(context: Context) {
        if (getEligibleMobileLogins(requireContext()).isNotEmpty()) {
            // Eligible logins are computed again on each click, so the dialog reflects the users
            // at that moment.
            requireBinding().transferOwnershipButton.setOnClickListener { view ->
                showDialogInActivity(
                    OwnershipTransferDialogFragment.create(
                        getEligibleMobileLogins(context),
                        actionOnFinish = {
                            // оповестить подписчиков пустым пользователем
                            EntityLabs.usersLab.updatedItems().onNext(Notification(User(-1)))
                        }
                    )
                )
            }
        } else {
            // The button is removed from layout when no login qualifies.
            requireBinding().transferOwnershipButton.visibility = View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = UsersBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    /**
     * The adapter's listener is detached while the binding is still available.
     */
    override fun onDestroyView() {
        (requireBinding().usersList.adapter as UsersAdapter).clearListener()

        super.onDestroyView()
        // The binding is nulled after super, so any later requireBinding call throws.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume so the transfer button follows the current user list.
        setupShareButton(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindAddButton()
        setHasOptionsMenu(true)

        with(requireBinding()) {
            usersList.layoutManager = LinearLayoutManager(activity)
            usersList.adapter = createUsersAdapter()
            usersList.adapter?.notifyDataSetChanged()
            val itemDecoration = DividerItemDecoration(context, LinearLayoutManager.VERTICAL)
            // The !! throws if the divider drawable cannot be loaded.
            itemDecoration.setDrawable(requireContext().getDrawable(R.drawable.divider_rv_vertical_space)!!)
            usersList.addItemDecoration(itemDecoration)
        }
    }
}
