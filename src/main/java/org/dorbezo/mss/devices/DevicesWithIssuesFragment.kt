/*
 * Shows a list of entities in a non-scrolling RecyclerView and opens a detail screen for the
 * tapped entity. Detail screens replace whatever is in the activity's flSession container, and the
 * screen chosen depends on the entity's type. When the view is created, the fragment puts an
 * observer on the activity's lifecycle. On the activity's next stop, that observer restores the
 * "system" title, clears the fragment back stack and unregisters itself. Subscriptions in
 * disposables are cleared on pause and disposed, along with the adapter, when the view is
 * destroyed.
 */
package org.dorbezo.mss.devices

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.adding.EditPanelFragment
import app.auth.DeviceIcons
import app.auth.FragmentNavigator
import app.auth.clearFragmentBackStack
import app.auth.viewBinding
import app.devices.ui.EntitiesAdapter
import app.quarizo.dialog.EditQuariZoFragment
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.dorbezo.mss.R
import app.binding.DevicesWithIssuesBinding as FragmentDevicesWithIssuesBinding
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.QuariZo
import org.dorbezo.mss.model.PanelSettings

class DevicesWithIssuesFragment : Fragment(R.layout.fragment_devices_with_issues) {

    /**
     * Cleared in onPause so it can be reused, disposed in onDestroyView; once disposed, RxJava
     * disposes anything added to it immediately.
     */
    private val disposables = CompositeDisposable()

    /**
     * Kept in a field so the observer can remove itself and so a later registration can remove the
     * earlier one; isInitialized guards the first removal.
     */
    lateinit var lifecycleObserver: LifecycleObserver

    /**
     * Built once when the fragment is constructed, so every view created for this instance
     * reattaches the same adapter.
     */
    private val adapter = createAdapter()

    private val binding by viewBinding(FragmentDevicesWithIssuesBinding::bind)

    private fun createAdapter(): EntitiesAdapter = EntitiesAdapter { entity -> openEntity(entity) }

    /**
     * Called from the lifecycle observer when the activity stops; the safe cast skips the title
     * when the host is not an AppCompatActivity.
     */
    private fun showSystemNavigation() {
        (activity as? AppCompatActivity)?.run {
            supportActionBar?.setTitle(R.string.feature_panel_navigation_system)
        }
        clearFragmentBackStack()
    }

    /**
     * Unlike showSystemNavigation, this uses a hard cast, so the host must be an AppCompatActivity
     * or a ClassCastException is thrown.
     */
    private fun setupTroublesNavigation() {
        (activity as AppCompatActivity).run {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setTitle(R.string.feature_panel_navigation_troubles)
        }
        setHasOptionsMenu(false)
        // Both steps touch binding, so this must run after the view exists, as it does from
        // onViewCreated.
        setAdapter()
        addDividerDecoration()
    }
    private fun openQuariZoSession(index: Int) {
        val fragment = EditQuariZoFragment.newInstance(index)
        FragmentNavigator.replaceFragment(fragment, requireActivity().supportFragmentManager, R.id.flSession)
    }

    private fun openPanelSettings() {
        val fragment = EditPanelFragment()
        FragmentNavigator.replaceFragment(fragment, requireActivity().supportFragmentManager, R.id.flSession)
    }

    /**
     * PanelSettings opens the panel editor, QuariZo opens its editor by index, and any other
     * entity gets a detail fragment carrying its index.
     */
    private fun openEntity(entity: Entity) {
        when (entity) {
            is PanelSettings -> openPanelSettings()
            is QuariZo -> openQuariZoSession(entity.index)
            else -> {
                val arguments = Bundle().apply { putInt("index", entity.index) }
                val fragment = DeviceIcons.createDetailFragment(entity)
                // Replaces any arguments the created fragment already had with a bundle holding
                // only "index".
                fragment.arguments = arguments
                FragmentNavigator.replaceFragment(fragment, requireActivity().supportFragmentManager, R.id.flSession)
            }
        }
    }

    /**
     * Removing the previous observer first means that recreating the view leaves only one observer
     * on the activity.
     */
    private fun registerLifecycleObserver() {
        if (::lifecycleObserver.isInitialized) {
            activity?.lifecycle?.removeObserver(lifecycleObserver)
        }
        // The observer fires at most once: on the first ON_STOP it unregisters itself before
        // resetting the navigation.
        lifecycleObserver = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                activity?.lifecycle?.removeObserver(lifecycleObserver)
                showSystemNavigation()
            }
        }
        activity?.lifecycle?.addObserver(lifecycleObserver)
    }

    private fun setAdapter() {
        with(binding.devicesList) {
            // Disabling vertical scrolling leaves all scrolling to the surrounding layout.
            layoutManager = object : LinearLayoutManager(activity) {
                // the list itself does not scroll vertically
                override fun canScrollVertically() = false
            }
            adapter = this@DevicesWithIssuesFragment.adapter
        }
    }

    private fun setupExtras() {
    }

    private fun addDividerDecoration() {
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val drawable = requireContext().getDrawable(R.drawable.divider_rv_vertical_space)
        // The !! throws if the divider drawable cannot be loaded.
        dividerItemDecoration.setDrawable(drawable!!)
        binding.devicesList.addItemDecoration(dividerItemDecoration)
    }

    override fun onDestroyView() {
        disposables.dispose()
        (activity as? AppCompatActivity)?.run {
            supportActionBar?.setTitle(R.string.feature_panel_navigation_system)
        }
        adapter.dispose()
        super.onDestroyView()
    }

    override fun onPause() {
        disposables.clear()
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerLifecycleObserver()
        setupTroublesNavigation()
        setupExtras()
    }
}
