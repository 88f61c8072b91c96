package app.common

import org.dorbezo.mss.model.AccountPanelData

/**
 * The panel chosen in the panel list, stored as JSON by SessionStore for the session screens.
 */
data class AccountPanel(val accountPanelData: AccountPanelData) {

    /**
     * The same stored panel with fresh account data.
     */
    fun withData(data: AccountPanelData) = copy(accountPanelData = data)
}
