/*
 * Serves as a Boolean callback that ignores its argument and flips isChecked itself, only while
 * the region is a district; onAllChecked fires only when that flip sets it true.
 */
package devices.dialogfragment

import androidx.compose.runtime.MutableState
import org.dorbezo.mss.model.RegionType
import org.dorbezo.mss.model.RegionViewModel

class RegionCheckedListener(
    private val onAllChecked: () -> Unit,
    private val region: MutableState<RegionViewModel?>,
    private val isChecked: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) = onDistrictChecked(p1)

    fun onDistrictChecked(@Suppress("UNUSED_PARAMETER") checked: Boolean) {
        if (region.value == null || region.value?.regionTypeEnum != RegionType.DISTRICT) return
        isChecked.value = !isChecked.value
        if (isChecked.value) {
            onAllChecked()
        }
    }
}
