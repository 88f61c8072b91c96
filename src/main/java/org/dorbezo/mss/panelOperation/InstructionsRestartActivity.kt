/*
 * Shows the three-step panel restart guide as horizontal instruction cards with a divider and a
 * dots indicator. onCreate inflates the binding, hides the environment marker and enables
 * edge-to-edge drawing. onResume rebuilds the layout manager, adapter and decorations each time
 * the screen comes back. Apart from the lazily built binding, the activity holds no state.
 */
package org.dorbezo.mss.panelOperation

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.InstructionsRestartBinding
import app.common.DotsIndicatorDecoration
import app.ui.adapters.InstructionAdapter
import app.ui.adapters.InstructionItem
import androidx.activity.enableEdgeToEdge
import org.dorbezo.mss.R

class InstructionsRestartActivity : AppCompatActivity() {

    /**
     * Created on first use without locking; setContentView in onCreate is that first use, and
     * later uses come from lifecycle callbacks on the main thread.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        InstructionsRestartBinding.inflate(layoutInflater)
    }

    /**
     * Headers carry hand-written step numbers; step 3 passes no body, so it relies on the default
     * declared by InstructionItem.
     */
    private fun buildSteps(): List<InstructionItem> = listOf(
        // Step 1
        InstructionItem(
            header = "1. ${getString(R.string.feature_device_register_panel_slides_open_body_header)}",
            body = getString(R.string.feature_device_register_panel_slides_open_body_body),
            drawableResId = R.drawable.restart_step_0
        ),
        // Step 2
        InstructionItem(
            header = "2. ${getString(R.string.feature_device_register_panel_slides_press_button_header)}",
            body = getString(R.string.feature_device_register_panel_slides_press_button_comment),
            drawableResId = R.drawable.restart_step_1
        ),
        // Step 3
        InstructionItem(
            header = "3. ${getString(R.string.feature_device_register_panel_slides_close_body_header)}",
            drawableResId = R.drawable.restart_step_2
        )
    )

    private fun setupRecyclerView() {
        binding.instructionsRestartSteps.apply {
            // The decorations of an earlier resume are removed, so the divider and dots are drawn once.
            while (itemDecorationCount > 0) removeItemDecorationAt(0)
            // A new horizontal layout manager is set on each resume and replaces the one from the
            // previous pass.
            layoutManager = LinearLayoutManager(
                applicationContext, LinearLayoutManager.HORIZONTAL, false
            )
            adapter = InstructionAdapter(buildSteps())

            addItemDecoration(
                DividerItemDecoration(applicationContext, LinearLayoutManager.HORIZONTAL).apply {
                    // Throws a NullPointerException if the divider drawable cannot be loaded.
                    setDrawable(applicationContext.getDrawable(R.drawable.divider_rv_horizontal_space)!!)
                }
            )
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(DotsIndicatorDecoration(applicationContext))
        }
    }

    private fun populateList() {
        setupRecyclerView()
    }

    private fun hideBanner() {
        binding.envMarker.visibility = View.GONE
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
