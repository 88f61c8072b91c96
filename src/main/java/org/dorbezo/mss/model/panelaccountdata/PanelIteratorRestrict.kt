/*
 * Serializes a list of panel state strings under the states key.
 */
package org.dorbezo.mss.model.panelaccountdata

import com.google.gson.annotations.SerializedName
import org.dorbezo.mss.model.states.PanelState

data class PanelIteratorRestrict(
    @SerializedName("states")
    val states: List<String>
) {
    companion object {
        /**
         * Keeps input order and duplicates; an empty list gives empty states.
         */
        fun createFromStatesList(states: List<PanelState>): PanelIteratorRestrict {
            return PanelIteratorRestrict(states.map { it.value })
        }
    }
}
