/*
 * Shows the confirmation screen after a fob is added: an icon and a message naming the fob's type,
 * plus buttons to configure it or leave. newInstance stores the fob id under the "index" argument,
 * and every read of quariZo looks the fob up again through EntityLabs with that id. onViewCreated
 * fills the views, wires the buttons, and turns on the up arrow and the options menu; onResume
 * later puts this fragment's title on the action bar.
 */
package app.quarizo.dialog

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.auth.DeviceIcons
import app.auth.DeviceType
import app.auth.FragmentNavigator
import app.auth.clearFragmentBackStack
import app.auth.getActivityFragmentManager as getFragmentManager
import app.auth.viewBinding
import app.extender.EntityLabs
import app.status.AlarmLevel
import org.dorbezo.mss.R
import app.binding.AddedQuariZoDialogBinding as FragmentQuariZoAddedBinding
import org.dorbezo.mss.model.QuariZo

class QuariZoAddedFragment : Fragment(R.layout.fragment_key_fob_added) {
    private val binding by viewBinding(FragmentQuariZoAddedBinding::bind)
    private var title: CharSequence? = null
    /** Kept in the arguments, so a fragment recreated by the system shows the same fob; -1 without them. */
    private val fobId: Int
        get() = arguments?.getInt("index", -1) ?: -1
    private val quariZo: QuariZo?
        get() {
            return EntityLabs.getQuariZo(fobId)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindFobDetails()
        bindClicks()
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setHasOptionsMenu(true)
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes whatever items were already in the menu, so this screen shows an empty options
        // menu; it only runs because setHasOptionsMenu(true) was called.
        menu.clear()
    }

    override fun onResume() {
        super.onResume()
        with(activity as AppCompatActivity) {
            supportActionBar?.title = this@QuariZoAddedFragment.title
        }
    }

    private fun bindClicks() {
        with(binding) {
            configButton.setOnClickListener {
                // Passes the same fob id on, so the edit screen opens the fob just added.
                val fragment = EditQuariZoFragment.newInstance(fobId)
                FragmentNavigator.clearAndReplaceFragment(
                    fragment,
                    getFragmentManager()!!,
                    R.id.flSession
                )
            }
            cancelButton.setOnClickListener {
                clearFragmentBackStack()
            }
        }
    }

    private fun bindFobDetails() {
        binding.dialogImage.setImageDrawable(
            DeviceIcons.deviceIconByState(
                requireContext(),
                quariZo?.type,
                AlarmLevel.Ok
            )
        )
        // A fob without a type is matched against type 164
        val fobTypeName = DeviceType.values().firstOrNull { it.value == quariZo?.type ?: 164 }?.stringValue?.let{
                    requireContext().getString(it)
                }
        // Inserts the type name wherever the string has {{ITEM}}, matched ignoring case.
        binding.commentView.text =
            requireContext().getString(R.string.feature_quarizo_create_success).replace(
                "{{ITEM}}",
                fobTypeName.toString(),
                true
            )
    }

    companion object {
        fun newInstance(fobId: Int): QuariZoAddedFragment {
            val fragment = QuariZoAddedFragment()
            // The key must match the one fobId reads.
            fragment.arguments = Bundle().apply { putInt("index", fobId) }
            return fragment
        }
    }
}
