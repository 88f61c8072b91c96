/*
 * Shows the three-step Ethernet setup guide as a horizontal, swipeable list of instruction cards
 * with a divider and a dots indicator. onCreate inflates the view binding, hides the environment
 * marker and turns on edge-to-edge drawing. onResume then rebuilds the list from buildSteps, so
 * the steps are set up again each time the screen comes back. The lazily built view binding is the
 * only state the activity holds.
 */
package org.dorbezo.mss.panelOperation

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.InstructionsEthernetBinding
import app.common.DotsIndicatorDecoration
import app.ui.adapters.InstructionAdapter
import app.ui.adapters.InstructionItem
import androidx.activity.enableEdgeToEdge
import org.dorbezo.mss.R

class InstructionsEthernetActivity : AppCompatActivity() {

    /**
     * Created on first use without locking. Every use is in a lifecycle callback on the main
     * thread, and the first one is setContentView in onCreate.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        InstructionsEthernetBinding.inflate(layoutInflater)
    }

    /**
     * Step numbers are written into each header by hand, so adding or reordering a step means
     * renumbering the headers that follow; step 2 has an empty body.
     */
    private fun buildSteps(): List<InstructionItem> = listOf(
        // Step 1
        InstructionItem(
            header = "1. ${getString(R.string.feature_device_register_panel_slides_open_body_header)}",
            body = getString(R.string.feature_device_register_panel_slides_open_body_body),
            drawableResId = R.drawable.instructions_ethernet_step_0
        ),
        // Step 2
        InstructionItem(
            header = "2. ${getString(R.string.feature_device_register_panel_slides_connect_cables_header)}",
            body = "",
            drawableResId = R.drawable.instructions_ethernet_step_1
        ),
        // Step 3
        InstructionItem(
            header = "3. ${getString(R.string.feature_device_register_panel_slides_activation_control_header)}",
            body = getString(R.string.feature_device_register_panel_slides_activation_control_body),
            drawableResId = R.drawable.instructions_ethernet_step_4
        )
    )

    private fun setupRecyclerView() {
        binding.rvInstructionsEtherneSteps.apply {
            // The decorations of an earlier resume are removed, so the divider and dots are drawn once.
            while (itemDecorationCount > 0) removeItemDecorationAt(0)
            layoutManager = LinearLayoutManager(
                applicationContext, LinearLayoutManager.HORIZONTAL, false
            )
            adapter = InstructionAdapter(buildSteps())

            addItemDecoration(
                DividerItemDecoration(applicationContext, LinearLayoutManager.HORIZONTAL).apply {
                    // The double bang throws a NullPointerException if the divider drawable cannot
                    // be loaded.
                    setDrawable(applicationContext.getDrawable(R.drawable.divider_rv_horizontal_space)!!)
                }
            )
            itemAnimator = DefaultItemAnimator()
            // The dots decoration is added after the divider, so it is drawn after it.
            addItemDecoration(DotsIndicatorDecoration(applicationContext))
        }
    }

    private fun populateList() {
        setupRecyclerView()
    }

    private fun hideBanner() {
        binding.cvEnvMarker.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        hideBanner()
        enableEdgeToEdge()
    }

    override fun onResume() {
        super.onResume()
        populateList()
    }
}
