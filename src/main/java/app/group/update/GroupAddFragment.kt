/*
 * Lets the user name a new group. The name field's length is limited, and on save the screen
 * builds a Group with the lowest free index and passes it to AddGroupDialogFragment through
 * DeviceStateGuard.guardArmedAndOnline. When that dialog reports success, the fragment pops itself
 * off the back stack. The action bar shows the add header while the view exists and is reset to
 * the group-config header when the view is destroyed.
 */
package app.group.update

import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.auth.DeviceStateGuard
import app.auth.popFragmentBackStack
import app.auth.viewBinding
import app.cache.EntityStore
import app.extender.EntityLabs
import commondialogs.DialogHelper
import io.reactivex.rxjava3.disposables.Disposable
import org.dorbezo.mss.R
import app.binding.GroupAddBinding as FragmentGroupAddBinding
import org.dorbezo.mss.model.Group

class GroupAddFragment : Fragment(R.layout.fragment_group_add) {

    private val binding: FragmentGroupAddBinding by viewBinding(FragmentGroupAddBinding::bind)

    private val groups: EntityStore<Int, Group> = EntityLabs.groupsLab

    companion object {
        fun newInstance(): GroupAddFragment {
            return GroupAddFragment()
        }
    }

    private var pending: Disposable? = null

    // First gap in the sorted group indices, otherwise one past the current count.
    private fun nextGroupIndex(): Int {
        // Example: indices 1, 2, 4 sort to [1, 2, 4]; i = 1 and 2 match, and i = 3 differs from 4,
        // so 3 is returned. With 1, 2, 3 no gap is found and the result is groups.size() + 1,
        // which is 4 when the store holds those three. With no groups the loop does not run.
        val used = groups.values2().sortedBy { it.index }
        for (i in 1..used.size) {
            if (i != used[i - 1].index) return i
        }
        return groups.size() + 1
    }

    private fun setupNameField() {
        binding.includeEditTextGroupAddName.tvEditTextTitle.setText(R.string.base_name)
        binding.includeEditTextGroupAddName.etEditText.inputType = InputType.TYPE_CLASS_TEXT
        // The maximum length comes from an integer resource, and the filter cuts typed or pasted
        // text beyond it.
        val max = resources.getInteger(R.integer.maximalNameLength)
        binding.includeEditTextGroupAddName.etEditText.filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(max))
    }

    private fun submitGroup() {
        val name = binding.includeEditTextGroupAddName.etEditText.text.toString()
        val model = Group(nextGroupIndex(), name)
        val isBlank = name.isBlank()
        // Blank or whitespace-only names are ignored with no message.
        if (isBlank) return

        DeviceStateGuard.guardArmedAndOnline(activity) {
            DialogHelper.showDialogFragmentNoStack(
                AddGroupDialogFragment.newInstance(model) {
                    // Runs after the dialog's success path and leaves this screen.
                    popFragmentBackStack()
                }, activity?.supportFragmentManager
            )
        }
    }

    private fun setupListeners() {
        binding.btnGroupAddActionAdd.setOnClickListener { onSaveClick(it) }
    }

    private fun onSaveClick(view: View) {
        submitGroup()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        pending?.dispose()
        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(R.string.feature_group_config_header)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(false)
        setupNameField()
        setupListeners()
        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(R.string.feature_group_add_header)
    }
}
