/*
 * Holds the state and actions of an account panel list screen. Query type, search field and sort
 * order live in observable holders, and buildPanelQuery reads the search field and sort order to
 * build the paged request string. Other methods switch the server environment, reload stored
 * credentials, or replace the current session with the chosen panel.
 */
package profile.panellist

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.MutableLiveData
import app.auth.AuthorizedUser
import app.auth.SessionStore
import app.common.AccountPanel
import app.common.Environments
import app.network2.ServerConfig
import app.profile.ProfileFieldKey
import app.profile.SearchQueryKey
import org.dorbezo.mss.BaseViewModel
import org.dorbezo.mss.model.AccountPanelData
import org.dorbezo.mss.model.states.PanelState

class PanelViewModel(
    application: Application
) : BaseViewModel(application) {

    val queryType: MutableLiveData<SearchQueryKey?> = MutableLiveData(SearchQueryKey.Account)

    val panelState = mutableStateOf<PanelState?>(null)

    /**
     * Starts as the search key's value, which buildPanelQuery then uses as the field name for the
     * search term.
     */
    val searchText: MutableLiveData<String?> = MutableLiveData(queryType.value?.value ?: SearchQueryKey.Account.value)

    val sortOrder: MutableLiveData<ProfileFieldKey?> = MutableLiveData(ProfileFieldKey.Account)

    private var lastQuery: String? = null

    fun buildPanelQuery(offset: Int, limit: Int, search: String?): String {
        // With offset 0, limit 20 and no search, this yields "{offset:0,limit:20,order_by:…}"
        // followed by the sort key, and order_by is left empty when sortOrder holds null.
        return if (search == null) {
            "{offset:$offset,limit:$limit,order_by:${sortOrder.value?.value ?: ""}}"
        } else {
            // Escape the user text so it cannot close the quoted value early
            val escapedSearch = search.replace("\\", "\\\\").replace("\"", "\\\"")
            "{offset:$offset,limit:$limit,${searchText.value}:\"$escapedSearch\",order_by:${sortOrder.value?.value ?: ""}}"
        }
    }

    fun refresh() {
        // When no environment is stored, this falls back to the first configured one, and first()
        // throws if that list is empty.
        val envKey = ServerConfig.currentEnvironmentKey(context) ?: Environments.getEnvironments().first().keyValue
        ServerConfig.switchEnvironment(context, envKey)
    }

    fun reset() {
        AuthorizedUser.loadCredentials(context)
    }

    /**
     * Records the last panel query sent; the list sets it before checking the reply.
     */
    fun setLastQuery(query: String) {
        lastQuery = query
    }

    fun matchesSearch(restrict: String): Boolean {
        // A null searchText becomes "", and every string contains "", so any restrict matches in
        // that case.
        return restrict.contains(searchText.value ?: "")
    }

    fun selectPanel(panelData: AccountPanelData) {
        // The old session is cleared before the new panel's session is saved.
        SessionStore.clearSession(context)
        val accountPanel = AccountPanel(panelData)
        SessionStore.saveSession(context, accountPanel)
    }
}
