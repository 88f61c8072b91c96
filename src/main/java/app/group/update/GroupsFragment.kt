/*
 * Lists the panel's groups and lets the user open a group for editing or add a new one, and each
 * action first passes through DeviceStateGuard.guardFragmentArmedAndOnline. Opening the edit
 * screen hides the floating add button. A one-second timer, started with the view, shows the
 * button again whenever this fragment is last in the activity's fragment list. The timer is
 * disposed when the view is destroyed. New groups are refused once MAX_GROUP_COUNT is reached.
 */
package app.group.update

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.auth.DeviceIcons
import app.auth.DeviceStateGuard
import app.auth.FragmentNavigator
import app.auth.viewBinding
import app.extender.EntityLabs
import io.reactivex.rxjava3.schedulers.Schedulers as IoSchedulers
import commondialogs.DialogHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.R
import app.binding.GroupsBinding as FragmentGroupsBinding
import org.dorbezo.mss.model.Group

/** The most groups a panel holds. */
private const val MAX_GROUP_COUNT = 30

class GroupsFragment : Fragment(R.layout.fragment_groups) {
    private val binding by viewBinding(FragmentGroupsBinding::bind)
    /**
     * Holds the refresh timer so that onDestroyView can stop it.
     */
    private var subscription: Disposable? = null
    /**
     * Built together with the fragment, so the adapter is already listening for group changes
     * before any view exists.
     */
    private val groupAdapter = GroupAdapter(::actionOnGroupTapped)
    private val containerId: Int = R.id.flGroups

    private fun actionOnGroupTapped(group: Group) = DeviceStateGuard.guardFragmentArmedAndOnline(this) {
        val editFragment = GroupEditFragment.create(group)
        binding.fabAdd?.hide()
        // The button is hidden here and comes back only through the refresh timer, once this
        // fragment is on top again.
        FragmentNavigator.replaceFragment(editFragment, requireActivity().supportFragmentManager, containerId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecycler()
        setHasOptionsMenu(true)
        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(R.string.feature_group_config_header)
        setupAddButton()
        startRefreshTimer()
    }

    private fun setupAddButton() {
        binding.fabAdd.setOnClickListener { DeviceStateGuard.guardFragmentArmedAndOnline(this) { handleAddClick() } }
    }

    private fun handleAddClick() {
        // Adding is allowed only while the group count is below MAX_GROUP_COUNT; otherwise an info
        // dialog is shown.
        if (EntityLabs.groups.size < MAX_GROUP_COUNT) showSessionFragment() else showGroupLimitError()
    }

    /**
     * Opens the add screen in flSession, not in flGroups where the edit screen goes.
     */
    private fun showSessionFragment() = FragmentNavigator.replaceFragment(
        GroupAddFragment.newInstance(),
        requireActivity().supportFragmentManager,
        R.id.flSession
    )

    private fun setupRecycler() {
        binding.rvGroups?.adapter = groupAdapter
        binding.rvGroups?.layoutManager = LinearLayoutManager(requireContext())
        binding.rvGroups.itemAnimator = DefaultItemAnimator()
        binding.rvGroups.addItemDecoration(
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply {
                setDrawable(resources.getDrawable(R.drawable.divider_rv_vertical_space)!!)
            }
        )
    }

    private fun showGroupLimitError() {
        DialogHelper.showInfoDialog(
            parentFragmentManager,
            getString(R.string.feature_error_group_count_limit)
        )
    }

    // Shows the add button again once this fragment is the topmost one.
    private fun startRefreshTimer() {
        // The first tick arrives one second after subscribing and then once per second, and each
        // tick is handled on the main thread because it touches the button.
        subscription = Observable
            .interval(1_000, 1_000, TimeUnit.MILLISECONDS)
            .subscribeOn(IoSchedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy {
                // Nothing is done on a tick while the fragment has no activity.
                val chain = activity?.supportFragmentManager?.fragments ?: return@subscribeBy
                val indexOfThisFragment = chain.indexOf(this)
                // The fragment counts as the top one only when it is the last entry in the
                // activity manager's fragment list.
                val isTopFragment = indexOfThisFragment == chain.size - 1
                if (isTopFragment)
                    binding.fabAdd?.show()
            }
    }

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.run {
            // On every resume this replaces the header title set in onViewCreated, which runs
            // earlier in the lifecycle.
            setTitle(DeviceIcons.deviceTypeCode(EntityLabs.panelSettingsLab.item?.type))
        }
    }

    override fun onDestroyView() {
        // Stopping the timer here keeps ticks from reaching the binding after the view is gone.
        subscription?.dispose()
        super.onDestroyView()
    }
}
