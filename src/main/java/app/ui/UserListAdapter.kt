package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.auth.DeviceIcons
import app.auth.SessionStore
import app.extender.EntityLabs
import app.ui2.observeOnMain
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import org.dorbezo.mss.R
import org.dorbezo.mss.model.QuariZo
import org.dorbezo.mss.model.User

/**
  * A list adapter for displaying non-administrator users in the user
  * management screen.  Each item is represented by [R.layout.item_user] and
  * shows indicators for the state of the user (panel owner, key fob,
  * PIN code, mobile app).
  *
  * This adapter subscribes to the global entity stores and refreshes itself
  * whenever users or key fobs change.
  */
class UserListAdapter(private var onUserSelected: ((User) -> Unit)?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val userFlow = EntityLabs.usersLab
    private val quariZoFlow = EntityLabs.keyFobsLab
    /**
     * Same lab as userFlow. Here it is read as a collection by position and size.
     */
    private val users = EntityLabs.usersLab
    private var subscriptions = CompositeDisposable()

    init {
        // Change subscriptions start at construction and stay active until clearListener.
        subscribeToChanges()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_user, parent, false)
        return UserViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Retrieve the element at the given index.  Admin users are not bound.
        val current = users.elementAt(position)
        val userItem: User? = if (!current.isAdmin) current else null
        if (userItem != null) {
            holder as UserViewHolder
            val context = holder.itemView.context
            // Determine whether the current session user owns the panel
            val session = SessionStore.getSession(context)
            // A missing session passes a null owner code to isPanelOwner.
            val ownerCode = session?.accountPanelData
            val isOwner = userItem.isPanelOwner(ownerCode)
            holder.ownerView.visibility = if (isOwner) View.VISIBLE else View.GONE
            // Display the index and name
            holder.nameView.text = formatUserLabel(userItem)
            // Show key fob icon if the user has a key fob
            val hasFob = hasQuariZo(userItem.index)
            holder.quariZoView.visibility = if (hasFob) View.VISIBLE else View.GONE
            val quariZo = findQuariZo(userItem.index)
            // With no fob the type is null. The icon is still set, but the view is already GONE.
            val iconRes = DeviceIcons.tintedSmallDeviceIcon(context, quariZo?.type)
            holder.quariZoView.setImageDrawable(iconRes)
            // Show PIN code badge
            holder.pinView.visibility = if (userItem.pinCodeAssigned) View.VISIBLE else View.GONE
            // Show mobile app badge only when configured and allowed
            val hasMobileLogin = !userItem.maksMobileLogin.isNullOrBlank()
            val showMobileApp = hasMobileLogin && userItem.isMobileAppAllowed
            holder.mobileAppView.visibility = if (showMobileApp) View.VISIBLE else View.GONE
            // onUserSelected is read at click time, so clicks do nothing after clearListener.
            holder.itemView.setOnClickListener { onUserSelected?.invoke(userItem) }
        } else {
            holder as UserViewHolder
            holder.nameView.text = ""
            holder.ownerView.visibility = View.GONE
            holder.quariZoView.visibility = View.GONE
            holder.pinView.visibility = View.GONE
            holder.mobileAppView.visibility = View.GONE
            holder.itemView.setOnClickListener(null)
        }
    }

    override fun getItemCount(): Int = users.size()

    /**
      * Formats the index and name into a single label for display.  Single
      * digit indices are prefixed with a zero to maintain alignment.
      */
    private fun formatUserLabel(user: User): String {
        val idxStr = user.index.toString()
        // 7 gives "07 | name" and 12 gives "12 | name". Three or more digits are left unpadded.
        val padded = if (idxStr.length < 2) "0$idxStr" else idxStr
        return "$padded | ${user.name}"
    }

    private fun hasQuariZo(userIndex: Int): Boolean {
        return findQuariZo(userIndex) != null
    }

    private fun findQuariZo(userIndex: Int): QuariZo? {
        val list = EntityLabs.getKeyFobs()
        return list.find { it.userIndex == userIndex }
    }

    private fun subscribeToChanges() {
        // A disposed CompositeDisposable disposes anything added later, so a fresh one is needed
        // for new subscriptions.
        subscriptions.dispose()
        subscriptions = CompositeDisposable()
        val sources = listOf(
            userFlow.createdItems(),
            userFlow.updatedItems(),
            userFlow.removedKeys(),
            quariZoFlow.createdItems(),
            quariZoFlow.removedKeys()
        )
        for (diff in sources) {
            // Any create, update or remove triggers a full rebind, and notifyDataSetChanged must
            // run on the main thread.
            val d = diff.observeOnMain().subscribeBy(onNext = {
                notifyDataSetChanged()
            })
            subscriptions.add(d)
        }
    }

    fun clearListener() {
        // Refreshing stops for good, because subscribeToChanges is only called from init.
        subscriptions.dispose()
        onUserSelected = null
    }

    /**
      * View holder representing a single user item.  The holder caches
      * references to all of the views that need updating when the data
      * changes.
      */
    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.tvPersonName)
        val quariZoView: ImageView = view.findViewById(R.id.ivQuariZo)
        val pinView: ImageView = view.findViewById(R.id.ivUserItemPin)
        val mobileAppView: ImageView = view.findViewById(R.id.ivMobileApp)
        val ownerView: TextView = view.findViewById(R.id.tvIsOwner)
    }
}
