package app.ralvevio

import android.os.Bundle
import android.view.View
import androidx.core.view.isGone
import app.auth.JsonUtil
import app.auth.viewBinding
import app.binding.ZoneDetailsBinding
import app.ui2.DeviceFragment
import devices.dialogfragment.DeviceTextDialog
import org.dorbezo.mss.R
import org.dorbezo.mss.model.RalveVio
import org.dorbezo.mss.model.Zone

/**
 * Detail screen of one zone of a zone extender, opened from the extender's zone list. Shows the
 * zone's name and group; tapping the name edits it through the device check.
 */
class ZoneFragment : DeviceFragment(R.layout.fragment_zone) {

    private val binding by viewBinding(ZoneDetailsBinding::bind)

    /**
     * Both are kept in the arguments (the extender as JSON), so a screen recreated by the system
     * shows the same zone.
     */
    private val extender by lazy { JsonUtil.fromJson(requireArguments().getString("extender")!!, RalveVio::class.java) }

    private val zoneIndex: Int get() = requireArguments().getInt("zoneIndex")

    companion object {
        fun newInstance(zoneIndex: Int, extender: RalveVio) = ZoneFragment().apply {
            arguments = Bundle().apply {
                putInt("zoneIndex", zoneIndex)
                putString("extender", JsonUtil.toJson(extender))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Empty listener keeps clicks on the root view from reaching views below.
        view.setOnClickListener { }
        val zone = extender.zones?.find { it.index == zoneIndex } ?: return
        bindZone(zone)
        binding.zoneNameField.setOnClickListener {
            runDeviceAction({
                showDialogInActivity(DeviceTextDialog.newZoneDialog(requireContext(), extender, zone))
            }, extender)
        }
    }

    private fun bindZone(zone: Zone) = with(binding) {
        indexAndTypeText.text = zone.buildName(requireContext())
        zoneNameField.setValueText(zone.name ?: getString(R.string.feature_device_name_none))
        groupField.setValueText(zone.getGroupName(requireContext()))
        sensorTestModeText.isGone = true
        noConnectionView.root.isGone = true
    }
}
