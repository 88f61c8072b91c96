/*
 * Shows the five-step Wi-Fi setup guide as horizontal instruction cards and offers a button that
 * switches to the Ethernet guide. onCreate inflates the binding, wires the button, hides the
 * environment marker and enables edge-to-edge drawing. onResume rebuilds the list from buildSteps
 * each time the screen comes back. Choosing the Ethernet guide starts that activity and finishes
 * this one, so going back from it skips the Wi-Fi guide.
 */
package org.dorbezo.mss.panelOperation

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.InstructionsWifiBinding
import app.common.DotsIndicatorDecoration
import app.ui.adapters.InstructionAdapter
import app.ui.adapters.InstructionItem
import androidx.activity.enableEdgeToEdge
import org.dorbezo.mss.R

class InstructionsWifiActivity : AppCompatActivity() {

    /**
     * Created on first use without locking; setContentView in onCreate triggers it, before
     * setupClickListener reads the button from it.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        InstructionsWifiBinding.inflate(layoutInflater)
    }

    /**
     * The steps differ in which optional fields they set: step 1 adds a warning comment, step 2
     * sets only a header and an image, and step 3 turns on comment visibility without passing any
     * comment text.
     */
    private fun buildSteps(): List<InstructionItem> = listOf(
        // Step 1
        InstructionItem(
            header = "1. ${getString(R.string.feature_device_register_panel_slides_open_body_header)}",
            body = getString(R.string.feature_device_register_panel_slides_open_body_body),
            comment = getString(R.string.feature_device_register_panel_slides_configure_wifi_warning),
            drawableResId = R.drawable.wifi_step_0
        ),
        // Step 2
        InstructionItem(
            header = "2. ${getString(R.string.feature_device_register_panel_slides_connect_cable_header)}",
            drawableResId = R.drawable.wifi_step_1
        ),
        // Step 3
        InstructionItem(
            isCommentVisible = true,
            header = "3. ${getString(R.string.feature_device_register_panel_slides_scan_panels_header)}",
            body = getString(R.string.feature_device_register_panel_slides_scan_panels_body),
            drawableResId = R.drawable.wifi_step_2
        ),
        // Step 4
        InstructionItem(
            header = "4. ${getString(R.string.feature_device_register_panel_slides_configure_wifi_header)}",
            body = getString(R.string.feature_device_register_panel_slides_configure_wifi_body),
            drawableResId = R.drawable.wifi_step_3
        ),
        // Step 5
        InstructionItem(
            header = "5. ${getString(R.string.feature_device_register_panel_slides_activation_control_header)}",
            body = getString(R.string.feature_device_register_panel_slides_activation_control_body),
            drawableResId = R.drawable.wifi_step_4
        )
    )

    private fun setupRecyclerView() {
        binding.wifiSteps.apply {
            // The decorations of an earlier resume are removed, so the divider and dots are drawn once.
            while (itemDecorationCount > 0) removeItemDecorationAt(0)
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

    private fun setupClickListener() {
        with(binding) {
            btnOtherInstructions.setOnClickListener {
                navigateToEthernet(this@InstructionsWifiActivity, it)
            }
        }
    }

    /**
     * Starts the Ethernet guide and then finishes this activity, which removes it from the back
     * stack.
     */
    private fun navigateToEthernet(activity: InstructionsWifiActivity, v: View) {
        val intent = Intent(activity.applicationContext, InstructionsEthernetActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    private fun hideFooter() {
        binding.envMarker.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupClickListener()
        // Hides the environment marker view, as the other guides do in their hideBanner.
        hideFooter()
        enableEdgeToEdge()
    }

    override fun onResume() {
        // populateList runs on every resume, so the steps are rebuilt with the current string
        // resources each time.
        super.onResume()
        populateList()
    }
}
