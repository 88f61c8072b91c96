/*
 * Receives a loaded region list and stores it in the given Compose state through setRegions.
 */
package devices.dialogfragment

import androidx.compose.runtime.MutableState as o1_2

import org.dorbezo.mss.model.RegionViewModel

class RegionListCallback(
    private val state: o1_2<List<RegionViewModel>>
) : (List<RegionViewModel>) -> Unit {

    override fun invoke(it: List<RegionViewModel>) {
        onRegionsLoaded(it)
    }

    private fun onRegionsLoaded(it: List<RegionViewModel>) {
        setRegions(state, it)
    }
}
