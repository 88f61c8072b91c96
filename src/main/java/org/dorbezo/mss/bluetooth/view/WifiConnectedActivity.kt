/*
 * Screen shown after a Wi-Fi connection that shows the device serial from the "serialExtra" intent
 * extra inside a formatted message. Both buttons end the activity, one through close and the other
 * by calling finish directly. onCreate sets the content view before filling the views and
 * attaching listeners.
 */
package org.dorbezo.mss.bluetooth.view

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.binding.WifiConnectedBinding
import org.dorbezo.mss.R
import app.status.DeviceStatusEvaluator
import androidx.activity.enableEdgeToEdge

class WifiConnectedActivity : AppCompatActivity() {

    /**
     * Inflated on first access, which is setContentView in onCreate. NONE skips locking, so it
     * must only be touched on the main thread.
     */
    private val binding : WifiConnectedBinding by lazy(LazyThreadSafetyMode.NONE) {
        WifiConnectedBinding.inflate(layoutInflater)
    }

    private var serial : String? = null

    companion object

    private fun close() {
        finish()
    }

    private fun showSerial() {
        // A missing extra is formatted as an empty string, not as null.
        val serialStr = DeviceStatusEvaluator.formatSerialColons(serial ?: "")
        val comment = getString(R.string.feature_wifi_connected_comment, serialStr)
        binding.tvMessage.text = comment
    }

    private fun setupClickListeners() {
        with(binding) {
            btnAction.setOnClickListener { onCloseClicked(it) }
            btnCancel.setOnClickListener { onFinishClicked(it) }
        }
    }

    private fun onCloseClicked(view: View) {
        close()
    }

    private fun onFinishClicked(view: View) {
        finish()
    }

    private fun hideSecondaryView() {
        // GONE also removes the marker's space from the layout.
        binding.cvEnvMarker.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        serial = intent.getStringExtra("serialExtra")
        showSerial()
        setupClickListeners()
        hideSecondaryView()
        enableEdgeToEdge()
    }
}
