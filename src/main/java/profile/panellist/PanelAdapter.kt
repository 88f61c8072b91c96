/*
 * Shows account panels as cards, each with a name line, a serial and channel line, state icons and
 * a remove button. Callers add panels through addPanels, and an optional state filter from
 * filterByState reorders rows and collapses the ones that do not match. For each row,
 * onBindViewHolder asks createPanelModel to turn AccountPanelData into a PanelModel of display
 * values and permission-checked callbacks, then writes those into the PanelViewHolder's views. A
 * tap reaches onTapAction only when configuring is allowed, and a remove tap reaches
 * actionOnUnbind only when deleting is allowed for the current user.
 */
package profile.panellist

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.cardview.widget.CardView
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.recyclerview.widget.RecyclerView
import app.auth.AuthorizedUser
import app.auth.PanelInfo
import app.profile.UserRole
import app.session.UserSession
import app.status.DeviceStatusEvaluator
import app.theme.ThemeColors
import brivator.CompanyRole
import java.io.Serializable
import org.dorbezo.mss.R
import org.dorbezo.mss.getColor as getColorCompat
import org.dorbezo.mss.setTextColorRes
import org.dorbezo.mss.model.AccountPanelData
import org.dorbezo.mss.model.states.PanelState

/**
 * onTapAction receives a tapped panel the user may configure; actionOnUnbind receives a panel the
 * user chose to remove.
 */
class PanelAdapter(
    private val onTapAction: (AccountPanelData) -> Unit,
    private val actionOnUnbind: (AccountPanelData) -> Unit
) : RecyclerView.Adapter<PanelAdapter.PanelViewHolder>(), Serializable {

    /**
     * Each entry pairs a panel with its serial number as a key, or 0 when the serial is absent;
     * addPanels uses this key to skip panels already listed.
     */
    private var items: MutableList<Pair<Long, AccountPanelData>> = mutableListOf()
    /**
     * Null means no filter, so rows keep insertion order and all of them are shown.
     */
    private var state: PanelState? = null

    fun filterByState(state: PanelState?) {
        this.state = state
        // A full refresh is needed because a new filter changes both row order and which rows are
        // collapsed.
        notifyDataSetChanged()
    }

    // With a state filter set, panels showing that state come first
    private val sortedItems: List<Pair<Long, AccountPanelData>>
        get() {
            // Copied into a local so the null check smart-casts, since the property is a mutable
            // var.
            val currentState = state
            return if (currentState == null) {
                items
            } else {
                // Sorting on a Boolean puts true first, and the sort is stable, so panels A (no
                // match) and B (match) become B, A while matching panels keep their relative
                // order. A new list is built on each access.
                items.sortedByDescending { it.second.panelStatesForDisplay.contains(currentState) }
            }
        }

    /**
     * Looks up the row's views once per inflated item so that rebinding does not search the layout
     * again.
     */
    class PanelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: CardView = view.findViewById(R.id.cardBluetoothDevice)
        val cardContainer: CardView = view.findViewById(R.id.cardBluetoothDevice)
        val nameView: TextView = view.findViewById(R.id.tvBluetoothDeviceName)
        val addressView: TextView = view.findViewById(R.id.tvBluetoothDeviceAddress)
        val statesView: ComposeView = view.findViewById(R.id.cvPanelStates)
        val panelImage: ImageView = view.findViewById(R.id.ivPanel)
        val removeButton: ImageButton = view.findViewById(R.id.btnRemove)
    }

    /**
     * Holds the display values and callbacks for one row, built fresh on every bind; visibility
     * holds a View visibility constant for the remove button.
     */
    class PanelModel(
        val title: String?,
        val serial: String,
        val channels: String,
        val stationName: String?,
        @DrawableRes val iconRes: Int,
        val action: () -> Unit,
        val alpha: Float,
        val visibility: Int,
        val states: List<PanelState>,
        val removeAction: () -> Unit,
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PanelViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_account_device, parent, false)
        return PanelViewHolder(view)
    }

    override fun onBindViewHolder(holder: PanelViewHolder, position: Int) {
        // Position indexes the sorted order, so it matches what the filter puts on screen;
        // getItemCount gives the same size because sorting neither adds nor drops rows.
        val item = sortedItems[position]
        val accountPanelData = item.second
        val currentState = state
        // Rows without the filtered state are collapsed rather than removed, and the early return
        // leaves the rest of the row unbound.
        if (currentState != null && !accountPanelData.panelStatesForDisplay.contains(currentState)
        ) {
            holder.cardView.visibility = View.GONE
            return
        }
        // Reset because a recycled holder may have been collapsed by an earlier bind.
        holder.cardView.visibility = View.VISIBLE
        val panelModel = createPanelModel(accountPanelData, holder)
        val account = PanelInfo.accountToHex(accountPanelData.accountLong)
        val context = holder.itemView.context

        val deviceNameView = holder.nameView
        // Three cases: with no name and no account, the none label shows in orange; with no name
        // but an account, "account | none" shows with the account part white and the rest orange;
        // with a name, the built title, which already carries the account, shows in white.
        if (panelModel.title.isNullOrBlank() && account.isNullOrBlank()) {
            deviceNameView.setText(R.string.feature_device_name_none)
            deviceNameView.setTextColorRes(R.color.orange)
        } else {
            if (panelModel.title.isNullOrBlank()) {
                val prefix = account + " | "
                val string = prefix + context.getString(R.string.feature_device_name_none)
                val spannable = SpannableString(string)
                // The white span covers the prefix including the " | " separator, so only the none
                // label is orange.
                spannable.setSpan(ForegroundColorSpan(Color.WHITE), 0, prefix.length, 33);
                val color = context.getColorCompat(R.color.orange)
                spannable.setSpan(ForegroundColorSpan(color), prefix.length, string.length, 33);
                deviceNameView.setText(spannable, TextView.BufferType.SPANNABLE)
            } else {
                deviceNameView.text = panelModel.title
                deviceNameView.setTextColorRes(R.color.white)
            }
        }

        // Compose content is replaced on each bind, so a recycled row shows only this panel's
        // states.
        holder.statesView.setContent {

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                panelModel.states.forEach { state ->
                    if (state != PanelState.Alarm) {
                        Image(
                            painter = painterResource(state.iconRes),
                            contentDescription = null, // No content description
                            modifier = Modifier.size(20.dp),
                            colorFilter = when (state) {
                                PanelState.Disarmed, PanelState.ArmedStay, PanelState.ArmedAway -> {
                                    // For example, states [ArmedAway, Alarm] draw one ArmedAway
                                    // icon in ruby red, while [ArmedAway] alone draws it untinted.
                                    if (panelModel.states.contains(PanelState.Alarm)) {
                                        ColorFilter.tint(ThemeColors.colorRubyRed)
                                    } else null
                                }
                                else -> null
                            }
                        )
                    }
                }
            }
        }
        holder.addressView.text = "${panelModel.serial} ${panelModel.channels}"
        val company = panelModel.stationName ?: ""
        // The monitoring station name is added as a highlighted second line only when the selected
        // account is a service company and the name is not blank.
        if (AuthorizedUser.getSelectedAccount() === CompanyRole.SERVICE_COMPANY && company.isNotBlank()) {
            val deviceNameTextWithCompany = "${holder.addressView.text}\n$company"
            holder.addressView.text = highlightSubstring(deviceNameTextWithCompany, company,
                backgroundColor = context.getColorCompat(R.color.companyTypeBackground),
                foregroundColor = context.getColorCompat(R.color.companyTypeForeground)
                )
        }
        holder.panelImage.setImageResource(panelModel.iconRes)
        holder.cardContainer.alpha = panelModel.alpha
        holder.removeButton.visibility = panelModel.visibility


        // Listeners are set on every bind so they capture this row's data rather than data from a
        // previous bind.
        holder.itemView.setOnClickListener {
            if (accountPanelData.isAllowedToConfigure) panelModel.action.invoke()
        }
        holder.removeButton.setOnClickListener { panelModel.removeAction.invoke() }
    }

    override fun getItemCount(): Int =
        items.size

    fun addPanels(panelDataMap: List<AccountPanelData>) {
        // Panels whose serial key is already in the list are left out, so a repeated call does not
        // add duplicate rows.
        val newItems = panelDataMap.map { (it.serialNumberLong ?: 0L) to it }
        val newSubItems = newItems.filter { item ->
            items.none { it.first == item.first }
        }
        // The inserted range starts at the current end of the list, so new rows are appended after
        // the existing ones.
        notifyItemRangeInserted(items.size, newSubItems.size)
        items.addAll(newSubItems)
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }


    private fun createPanelModel(
        data: AccountPanelData,
        holder: PanelViewHolder
    ): PanelModel {

        // A missing serial becomes 0, which then feeds the panel type, the icon and the formatted
        // serial.
        val serialNumberLong = data.serialNumber?.toLong() ?: 0L
        val panelType = PanelInfo.typeFromSerial(serialNumberLong)
        val name = data.name
        val account = PanelInfo.accountToHex(data.accountLong)
        // The title stays null for a blank name so that onBindViewHolder can choose its fallback
        // text.
        val title = if (name.isNullOrBlank())
            null
        else buildTitle(holder.itemView.context, account ?: "", name).toString()
        val serial = DeviceStatusEvaluator.formatSerial(serialNumberLong)

        val iconRes = PanelInfo.panelIconRes(panelType)
        // Panels the user can neither configure nor delete are drawn half transparent.
        val alpha = if (data.isAllowedToConfigure || data.isAllowedToDelete) 1f else 0.5f
        // The remove button is shown only for deletable panels when the web user is an admin or no
        // account is selected.
        val visibility =
            if (data.isAllowedToDelete && (UserSession.getWebUser(holder.itemView.context)?.role === UserRole.Admin || AuthorizedUser.getSelectedAccount() === null))
                View.VISIBLE
            else View.GONE
        val panelStates = data.panelStatesForDisplay
        val channels = PanelInfo.describeChannels(holder.itemView.context, data.channelsInfo?:"")
        // The remove callback repeats the visibility check when tapped, so actionOnUnbind runs
        // only under the same permission rule.
        return PanelModel(
            title,
            serial,
            channels,
            data.monitoringAlarmStationName,
            iconRes,
            {
                // The permission is checked again here, so the callback stays guarded whichever
                // caller invokes the action.
                if (data.isAllowedToConfigure) onTapAction(data)
            },
            alpha,
            visibility,
            panelStates,
            removeAction = {
                if(data.isAllowedToDelete
                    && (UserSession.getWebUser(holder.itemView.context)?.role === UserRole.Admin ||
                            AuthorizedUser.getSelectedAccount() === null))

                actionOnUnbind(data)
            },
        )
    }

    /**
     * An empty account yields the bare name; otherwise the formatted account, a " | " separator
     * and the name are joined.
     */
    private fun buildTitle(context: Context, account: String, name: CharSequence): CharSequence {
        return if (account != "") {
            "${PanelInfo.withFormattedAccount(context, account)} | $name"
        } else {
            name
        }
    }
}
