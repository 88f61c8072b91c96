/*
 * Models the panel-add screen's progress as Idle, Loading and Success, or a result carrying the
 * panel's ownership info or an error message.
 */
package ixrevia

import org.dorbezo.mss.model.quarora.PanelOwnershipInfo

sealed class PanelAddState {
    object Idle : PanelAddState()
    object Loading : PanelAddState()
    object Success : PanelAddState()
    abstract class PanelAddResult : PanelAddState()
    class PanelOwned(val info: PanelOwnershipInfo) : PanelAddResult()
    class PanelError(val message: String?) : PanelAddResult()
}
