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
import org.dorbezo.mss.databinding.FragmentGroupAddBinding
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
        val used = groups.allValues().sorted()
        for (i in 1..used.size) {
            if (i != used[i - 1].index) return i
        }
        return groups.size + 1
    }

    private fun setupNameField() {
        binding.includeEditTextGroupAddName.tvLabel.setText(R.string.base_name)
        binding.includeEditTextGroupAddName.etInput.inputType = InputType.TYPE_CLASS_TEXT
        // The length filter cuts off input past the limit taken from resources.
        val max = Q().getInteger(R.integer.maximalNameLength)
        binding.includeEditTextGroupAddName.etInput.filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(max))
    }

    private fun submitGroup() {
        val name = binding.includeEditTextGroupAddName.etInput.text.toString()
        val model = Group(nextGroupIndex(), name)
        val isBlank = name.isBlank()
        // Empty or whitespace-only names submit nothing and give no feedback.
        if (isBlank) return

        // The dialog is shown only when the guard runs this block.
        DeviceStateGuard.guardArmedAndOnline(p()) {
            DialogHelper.showDialogFragmentNoStack(
                AddGroupDialogFragment.newInstance(model) {
                    // After a confirmed save, this screen is popped off the back stack.
                    popFragmentBackStack(this)
                }, p()?.N()
            )
        }
    }

    private fun setupListeners() {
        binding.btnGroupAddActionAdd.setOnClickListener { onSaveClick(it) }
    }

    private fun onSaveClick(view: View) {
        submitGroup()
    }

    override fun C0() {
        super.C0()
        pending?.dispose()
        (p() as? AppCompatActivity)?.W()?.w(R.string.feature_group_config_header)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(false)
        setupNameField()
        setupListeners()
        (p() as? AppCompatActivity)?.W()?.w(R.string.feature_group_add_header)
    }
}
