/*
 * Shows a dialog for editing which event categories one user email may receive, using a checkbox
 * per category, and sends the chosen set to the account server. onCreateView seeds two lists from
 * the stored session: a Compose state list that the checkboxes edit and a plain copy that only
 * serves to enable Submit. Submit checks device state, shows a processing window, gets a token and
 * calls the server. On a positive result, the comma-joined ids are written into the session's map
 * for that email and saved, then the finish callback runs; otherwise a fail window offers a retry.
 */
package dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.auth.AuthorizedUser
import app.auth.DeviceStateGuard
import app.auth.SessionStore
import app.common.AccountPanel
import app.events.RequestGetEvents as GetEventsRequest
import app.network3.RestApiServerConnectivityManager
import app.theme.StyledModifiers.outlineBorder
import commondialogs.BaseComposeDialogFragment
import commondialogs.ButtonSemiTransparent
import commondialogs.ButtonViolet
import org.dorbezo.mss.R

/**
 * The processing, success and fail windows, dismissDialog and disposables are inherited from
 * BaseComposeDialogFragment rather than defined here.
 */
class UserEventsPermissionsDialogFragment : BaseComposeDialogFragment() {

    /**
     * Assigned only in newInstance. The email is kept in the arguments Bundle and the callback is
     * not, so a fragment the system recreates has the same email and no finish callback.
     */
    private val userEmail: String
        get() = arguments?.getString("userEmail") ?: ""
    /**
     * Stays null unless set by newInstance, and is invoked only after the server confirms the
     * change.
     */
    private var onFinish: (() -> Unit)? = null
    /**
     * A snapshot state list, so the contains reads in MainContent recompose the rows whenever an
     * entry is added or removed.
     */
    private val selectedPermissions = mutableStateListOf<GetEventsRequest.EventCategory>()
    /**
     * Not observed by Compose; it is only read to decide whether Submit is enabled.
     */
    private val initialPermissions = mutableListOf<GetEventsRequest.EventCategory>()

    /** Инфляция разметки текущего диалога */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A missing session or missing panel data gives an empty list, so every box starts
        // unchecked.
        val accountDataSnapshot = SessionStore.getSession(requireContext())?.accountPanelData
        val currentPermissions = accountDataSnapshot?.getUserEventPermissions(userEmail) ?: listOf()
        // Both lists are filled from the same source, so Submit starts disabled.
        selectedPermissions.addAll(currentPermissions)
        initialPermissions.addAll(currentPermissions)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /** Определение названия диалогового окна */
    override fun getDialogTitle(context: Context): String =
        context.getString(R.string.feature_event_category_title)

    /** Отображение основного содержимого диалога - списка категорий с чекбоксами */
    @Composable
    override fun MainContent() {
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth(),
        ) {
            // One row per default category, in that order; a held category outside
            // defaultCategories gets no row but stays selected and is still sent.
            GetEventsRequest.defaultCategories.forEach { category ->
                val isSelected = selectedPermissions.contains(category)
                Row(
                    modifier = Modifier
                        .clickable {
                            // isSelected was captured in this composition; the list change
                            // triggers a recomposition that builds a lambda with the new value.
                            if (isSelected) {
                                selectedPermissions.remove(category)
                            } else {
                                selectedPermissions.add(category)
                            }
                        }
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With a null onCheckedChange the box only displays state, and the row's
                    // clickable does the toggling, so one tap flips the selection once.
                    Checkbox(
                        checked = isSelected,
                        onCheckedChange = null,
                        colors = CheckboxDefaults.colors(
                            checkedColor = MaterialTheme.colorScheme.onSurface,
                            uncheckedColor = MaterialTheme.colorScheme.onSurface,
                            checkmarkColor = MaterialTheme.colorScheme.primary
                        )
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = stringResource(id = category.nameRes),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            // Enabled when the selection differs as a set: initial [A,B] and selected [B,A] gives
            // equal sizes and containsAll true, so it is disabled; [A] differs in size and [A,C]
            // fails containsAll, so both are enabled.
            ButtonViolet(
                text = stringResource(id = R.string.base_button_submit),
                enabled = (initialPermissions.size != selectedPermissions.size) ||
                        !(initialPermissions.containsAll(selectedPermissions)),
                disabled = false,
                onClick = { processPermissionsChangeCommand() },
            )
            Spacer(modifier = Modifier.height(16.dp))
            // Closes without sending and without touching the session.
            ButtonSemiTransparent(
                modifier = Modifier.fillMaxWidth().outlineBorder().height(50.dp),
                text = stringResource(id = R.string.base_button_cancel),
                enabled = true,
                disabled = false,
                onClick = { dismiss() },
            )
        }
    }

    companion object {
        fun newInstance(
            userEmail: String,
            actionOnFinish: () -> Unit
        ): UserEventsPermissionsDialogFragment {
            return UserEventsPermissionsDialogFragment().apply {
                arguments = Bundle().apply { putString("userEmail", userEmail) }
                // The callback is set on the instance only, not in the Bundle.
                this.onFinish = actionOnFinish
            }
        }
    }

    /** Отправка выбранных категорий событий на сервер и сохранение их в данных сессии */
    private fun processPermissionsChangeCommand() {
        // Everything that sends the change runs inside this guard callback.
        DeviceStateGuard.guardFragmentArmedAndOnline(this) {
            // The session is read again on every attempt, including retries.
            val userSessionSnapshot = SessionStore.getSession(requireContext())?.accountPanelData
            changeToProcessingWindow()
            AuthorizedUser.requireToken(
                actionOnError = {
                    dismissDialog()
                },
                consumer = { token ->
                    val serialNumber = userSessionSnapshot?.serialNumberLong ?: 0L
                    val permissions = selectedPermissions.joinToString(",") { it.id }
                    RestApiServerConnectivityManager.connectToAccountServer(
                        compositeDisposable = disposables,
                        request = { api ->
                            api.setEventCategoryPermissions(
                                authorization = token,
                                panelSerial = serialNumber,
                                userEmail = userEmail,
                                categories = permissions
                            )
                        },
                        onSuccess = { response ->
                            if (response.isSuccessful && response.body()?.result == true) {
                                // Copies the map, or starts an empty one, replaces only this
                                // email's entry and assigns it back, so other users' entries are
                                // kept; this is skipped when the snapshot is null.
                                userSessionSnapshot?.let { it.usersEventPermissions =
                                    (it.usersEventPermissions?.toMutableMap() ?: mutableMapOf()).apply {
                                        put(userEmail, permissions)
                                    }
                                    // Saving lets the next opening of this dialog read the new
                                    // categories through getUserEventPermissions.
                                    SessionStore.saveSession(requireContext(), AccountPanel(it))
                                }
                                changeToSuccessWindow()
                                onFinish?.invoke()
                            } else {
                                // Reached for an unsuccessful HTTP response or a result other than
                                // true; the title stays null when the body or its error is
                                // missing.
                                val serverError = response.body()?.error
                                val errorDetails = serverError?.getLocalizedDescription(requireContext())
                                // The retry reference re-runs the whole method, including the
                                // guard and a new token request; a transport failure shows the
                                // same retry without a title.
                                changeToFailWindow(
                                    onRepeatAction = ::processPermissionsChangeCommand,
                                    title = errorDetails
                                )
                            }
                        },
                        onFail = {
                            changeToFailWindow(onRepeatAction = ::processPermissionsChangeCommand)
                        }
                    )
                }
            )
        }
    }
}
