/*
 * Shows one panel user, chosen by its index into the users lab, as rows whose text, colour and
 * visibility follow that user's flags. refreshUi reads the user from EntityLabs on each call and
 * repaints every row. It runs once when the view is created, again on each usersNotifier update,
 * and after the events-permissions dialog calls back. Row clicks pass through DeviceStateGuard,
 * then open a dialog or replace the session container, handing over the current user or a new
 * User(userIndex). A separate socket subscription compares each users update with the last
 * snapshot and can move to EmailAddedFragment.
 */
package app.user.ui

import android.os.Bundle
import android.text.InputType
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import app.auth.DeviceStateGuard
import app.auth.DeviceType
import app.auth.FragmentNavigator
import app.auth.SessionStore
import app.auth.clearFragmentBackStack
import app.auth.getActivityFragmentManager as getFragmentManager
import app.auth.viewBinding
import app.binding.EditUserBinding
import app.cache.EntityChanges
import app.events.ChangeType
import events.ChangeEvent as CollectionChangedEvent
import app.events.RequestGetEvents as GetEventsRequest
import app.extender.EntityLabs
import app.quarizo.dialog.AddingQuariZoFragment
import app.quarizo.dialog.EditQuariZoFragment
import app.net.SubscriptionRegistry as WebSocketSubscriptions
import app.ui.EmailAddedFragment
import app.ui2.DeviceFragment
import commondialogs.DialogHelper
import dialog.DeletingUserDialogFragment
import dialog.EditMobileAppDialog
import dialog.EditPhoneUserDialog
import dialog.EditUserFieldDialog
import dialog.EditUserMobileAppDialog
import dialog.PrivacyDialogFragment
import dialog.UserEventsPermissionsDialogFragment
import dialog.UserRadioGroupDialog
import dialog.UserRadioGroupDialog.UserRadioGroupDialogData as FieldType
import devices.dialogfragment.EditUserGroupsDialog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.kotlin.subscribeBy
import org.dorbezo.mss.R
import org.dorbezo.mss.model.User

/**
 * Rows are bound through view binding, so every binding access in this class has to happen between
 * onViewCreated and onDestroyView.
 */
class EditUserFragment : DeviceFragment(R.layout.fragment_edit_user) {

    companion object {
        /**
         * Builds the screen for the user at userIndex, the key that every lab lookup in this class
         * uses.
         */
        fun newInstance(userIndex: Int): EditUserFragment {
            val fragment = EditUserFragment()
            fragment.userIndex = userIndex
            return fragment
        }
    }

    /**
     * Its updatedItems stream drives refreshUi. Repaints therefore follow lab changes and do not
     * depend on the socket events handled in subscribeToUsers.
     */
    private val usersNotifier: EntityChanges<Int, User> = EntityLabs.usersLab
    /**
     * Stays -1 unless newInstance sets it. It is the key for the usersLab and keyFobsLab lookups
     * and for the User(userIndex) fallbacks.
     */
    private var userIndex = -1
    /**
     * Kept apart from disposables so subscribeToUsers can drop and replace only this subscription.
     */
    private var usersSubscription: Disposable? = null
    /**
     * The user as last seen by the socket subscription. The users lab applies an update before
     * this screen hears of it, so the state before the update is kept here.
     */
    private var lastSeenUser: User? = null
    private val binding by viewBinding(EditUserBinding::bind)
    /**
     * Cleared in onDestroyView so a later view can add to it again, and disposed for good in
     * onDestroy.
     */
    private var disposables = CompositeDisposable()
    /**
     * Registered on the activity's lifecycle, not the fragment's, so it also has to be removed in
     * onDestroy.
     */
    private lateinit var lifecycleObserver: LifecycleObserver
    /**
     * Holds the action bar title from before this screen, so onDestroy can put it back.
     */
    private var toolbarTitle: CharSequence? = null
    private lateinit var viewModel: FilterDialogFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title is captured before setTitle replaces it. Reversing these two steps would make
        // onDestroy restore this screen's own header.
        setHasOptionsMenu(false)

        toolbarTitle = (activity as AppCompatActivity).supportActionBar?.title

        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.feature_panel_user_edit_header)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This field is assigned here and not read anywhere else in the class.
        viewModel = ViewModelProvider(this)[FilterDialogFragment::class.java]
        // Painting comes before the click setup and subscriptions, so the rows already hold user
        // data when the first events arrive.
        refreshUi()
        setupViews()
        registerLifecycleObserver()
        subscribeToUsers()
    }

    override fun onDestroy() {
        // The isInitialized check stops a lateinit access exception when the view was never
        // created, because the observer is only assigned in registerLifecycleObserver.
        if (::lifecycleObserver.isInitialized) {
            activity?.lifecycle?.removeObserver(lifecycleObserver)
        }
        (activity as AppCompatActivity).supportActionBar?.setTitle(toolbarTitle)

        // dispose is final, unlike the clear call in onDestroyView, so nothing can be added to
        // this composite afterwards.
        disposables.dispose()

        super.onDestroy()
    }

    override fun onDestroyView() {
        // Both subscriptions touch binding, so they end here, before the view they write to is
        // gone.
        usersSubscription?.dispose()

        // clear, not dispose, leaves the composite reusable when the fragment gets a new view
        // while the same instance lives on.
        disposables.clear()

        super.onDestroyView()
    }

    private fun setupViews() {
        setupSaveClick()

        // Listens to the lab's update stream so the screen repaints whenever any user item
        // changes.
        observeUserUpdates()
        setupPhoneClick()
        setupNameClick()
        setupEmailRows()
        setupRemoveClick()
        setupPermissionsClick()
        setupUserManagementClick()
        setupDeleteClick()
        setupGroupsClick()
        setupSettingsClick()
        setupEmptySection()
        setupAccountsClick()
        setupCameraClick()
    }

    // -----------------------------------------------------------------
    // User Updates
    // -----------------------------------------------------------------

    private fun observeUserUpdates() {
        // observeOn the main thread is required because the onNext handler writes to views.
        val updates = usersNotifier.updatedItems()
            .observeOn(AndroidSchedulers.mainThread())

        disposables.add(
            updates.subscribeBy(
                onNext = { refreshUi() }
            )
        )
    }

    // -----------------------------------------------------------------
    // UI Refresh
    // -----------------------------------------------------------------

    private fun refreshUi() {
        // Each helper fetches the user again through getCurrentUser, so a missing user leaves each
        // row in its fallback state rather than stopping the refresh.
        updateEmailRow()
        // A missing user or name shows an empty string.
        binding.tvEditUserName.text = getCurrentUser()?.name.orEmpty()
        updatePinRowState()
        updatePinRow()
        updateUserManagementRow()
        updatePhoneRow()
        updateGroupsRow()
        updateRemoveRow()
        updateGroupRowState()
        updatePanicRow()
        updateOwnerVisibility()
        updateMobileRow()
        updateCameraRow()
    }

    // -----------------------------------------------------------------
    // Rows Update
    // -----------------------------------------------------------------

    private fun updateEmailRow() {
        // The mobile login doubles as the user's email address on this screen and as the key for
        // event permissions in updateMobileRow.
        val login = getCurrentUser()?.maksMobileLogin

        // Both branches make the edit button and the text visible; only the text differs. A null
        // or blank login reads as the add label followed by " email".
        if (login.isNullOrBlank()) {
            binding.tvEmail.text = getString(R.string.base_button_add) + " email"
            binding.ibEditUserFullName2.visibility = View.VISIBLE
            binding.tvEmail.visibility = View.VISIBLE
        } else {
            binding.tvEmail.text = getCurrentUser()?.maksMobileLogin
            binding.ibEditUserFullName2.visibility = View.VISIBLE
            binding.tvEmail.visibility = View.VISIBLE
        }
    }

    /**
     * Controls the events-permissions row, which is shown only for an existing user who is allowed
     * the mobile app.
     */
    private fun updateMobileRow() {
        val user = getCurrentUser() ?: run {
            binding.fieldViewEventsPermissions.visibility = View.GONE
            return
        }

        if (!user.isMobileAppAllowed) {
            binding.fieldViewEventsPermissions.visibility = View.GONE
            return
        }

        binding.fieldViewEventsPermissions.visibility = View.VISIBLE

        // With no session or no panel data, permissions falls back to an empty list, and the row
        // then shows the "none" state.
        val session = SessionStore.getSession(requireContext())
        val data = session?.accountPanelData
        val permissions =
            data?.getUserEventPermissions(getCurrentUser()?.maksMobileLogin.orEmpty())
                ?: emptyList()

        binding.fieldViewEventsPermissions.setValueText(
            when {
                permissions.isEmpty() ->
                    R.string.feature_custom_button_action_state_none

                // The count is compared, not the contents. For example, if the default categories
                // hold 6 entries, any 6 permissions read as "all", 1 to 5 read as "some", and 0
                // reads as "none".
                permissions.size == GetEventsRequest.defaultCategories.size ->
                    R.string.base_all_default

                else ->
                    R.string.base_some_default
            }
        )
    }

    // -----------------------------------------------------------------
    // Clicks
    // -----------------------------------------------------------------

    private fun setupSaveClick() {
        // This button opens the full-name editor, built from buildNameDialogData.
        binding.ibEditUserFullName.setOnClickListener {
            // The dialog opens only if the guard runs this block; what the guard checks lives in
            // DeviceStateGuard.
            DeviceStateGuard.guardArmedAndOnline(requireActivity()) {
                val dialog = EditUserFieldDialog.create(buildNameDialogData())
                DialogHelper.showDialogFragment(dialog, activity?.supportFragmentManager)
            }
        }
    }

    /**
     * Masks an existing PIN with six asterisks and shows the icon; without a PIN it shows the
     * "set" prompt and hides the icon.
     */
    private fun updatePinRowState() {
        if (hasPinCodeAssigned()) {
            binding.fieldViewUserPin.setValueText("******")
            binding.fieldViewUserPin.setIconVisibility(View.VISIBLE)
        } else {
            binding.fieldViewUserPin.setValueText(R.string.feature_panel_user_pin_code_set)
            binding.fieldViewUserPin.setIconVisibility(View.GONE)
        }
    }

    private fun setupNameClick() {
        // The PIN row is the one bound here. An assigned PIN opens the edit dialog with a
        // change-PIN hint, otherwise the add dialog opens.
        binding.fieldViewUserPin.setOnClickListener {
            DeviceStateGuard.guardArmedAndOnline(requireActivity()) {
                if (hasPinCodeAssigned()) {
                    // Edit existing PIN
                    val dialog = EditUserFieldDialog.create(buildPinEditDialogData())
                    DialogHelper.showDialogFragment(dialog, activity?.supportFragmentManager)
                } else {
                    // Add new PIN
                    showPinDialog()
                }
            }
        }
    }

    /**
     * Used only for the no-PIN branch above.
     */
    private fun showPinDialog() {
        val dialog = EditUserFieldDialog.create(buildPinDialogData())
        DialogHelper.showDialogFragment(dialog, activity?.supportFragmentManager)
    }


    /**
     * The email text and its edit button both open the mobile-app user dialog through
     * openAlarmForm.
     */
    private fun setupEmailRows() {
        binding.tvEmail.setOnClickListener {
            // openAlarmForm runs the activity-level guard again inside this fragment-level guard,
            // so both checks must pass.
            DeviceStateGuard.guardFragmentArmedAndOnline(this) {
                openAlarmForm()
            }
        }

        binding.ibEditUserFullName2.setOnClickListener {
            DeviceStateGuard.guardFragmentArmedAndOnline(this) {
                openAlarmForm()
            }
        }
    }

    private fun setupCameraClick() {
        binding.fieldViewPirCamPermissions.setOnClickListener {
            DeviceStateGuard.guardFragmentArmedAndOnline(this) {
                // Nothing opens when the lab has no user at this index.
                getCurrentUser()?.let { user ->
                    showDialogInActivity(PrivacyDialogFragment.newInstance(user))
                }
            }
        }
    }

    /**
     * The icon and value text are reset on each refresh before visibility is decided, so they are
     * in place whenever the row is shown.
     */
    private fun updateCameraRow() {
        binding.fieldViewPirCamPermissions.setIconVisibility(View.GONE)
        binding.fieldViewPirCamPermissions.setValueText(R.string.base_button_view)

        // Needs both mobile-app access and at least one sensor of type PirCam. With no sensors,
        // any returns false and the row is hidden.
        val visible =
            getCurrentUser()?.isMobileAppAllowed == true &&
                    EntityLabs.getSensors().any { it.deviceType == DeviceType.PirCam }

        binding.fieldViewPirCamPermissions.visibility = if (visible) View.VISIBLE else View.GONE
    }


    private fun setupEmptySection() {
    }



    private fun setupPhoneClick() {
        // tvUserDelete opens the deleting-user dialog through openEmailForm.
        binding.tvUserDelete.setOnClickListener {
            DeviceStateGuard.guardArmedAndOnline(requireActivity()) {
                // The button is disabled only while openEmailForm runs and is re-enabled in the
                // same callback once it returns.
                binding.tvUserDelete.isEnabled = false
                openEmailForm()
                binding.tvUserDelete.isEnabled = true
            }
        }
    }

    private fun setupAccountsClick() {
        // The callback given to the dialog repaints the screen, so the all/some/none value
        // reflects the changed permissions.
        binding.fieldViewEventsPermissions.setOnClickListener {
            DeviceStateGuard.guardFragmentArmedAndOnline(this) {
                showDialogInActivity(
                    UserEventsPermissionsDialogFragment.newInstance(
                        userEmail = getCurrentUser()?.maksMobileLogin.orEmpty(),
                    ) {
                        refreshUi()
                    }
                )
            }
        }
    }

    private fun setupGroupsClick() {
        // Opens the group-selection dialog for the user through openSensorsForm.
        binding.fieldViewUserGroups.setOnClickListener {
            DeviceStateGuard.guardFragmentArmedAndOnline(this) {
                openSensorsForm()
            }
        }
    }

    private fun setupPermissionsClick() {
        binding.fieldViewUserQuariZo.setOnClickListener {
            DeviceStateGuard.guardFragmentArmedAndOnline(this) {

                // An existing key-fob entry at this index selects the edit screen; without one,
                // the adding screen opens.
                val fragment = if (hasGroupConfig()) {
                    EditQuariZoFragment.newInstance(userIndex)
                } else {
                    AddingQuariZoFragment.newInstance(userIndex)
                }

                // The !! throws if getFragmentManager returns null. The replacement goes into
                // R.id.flSession, the same container openSessionFragment uses.
                FragmentNavigator.replaceFragment(
                    fragment = fragment,
                    supportFragmentManager = getFragmentManager()!!,
                    containerId = R.id.flSession,
                )
            }
        }
    }

    private fun setupUserManagementClick() {
        // The panic-button row opens the panic radio dialog through openManagementForm.
        binding.fieldViewUserPanicButton.setOnClickListener {
            DeviceStateGuard.guardFragmentArmedAndOnline(this) {
                openManagementForm()
            }
        }
    }

    private fun setupDeleteClick() {
        // The call-option row opens the phone dialog through openPanicForm.
        binding.fieldViewUserCallOption.setOnClickListener {
            DeviceStateGuard.guardFragmentArmedAndOnline(this) {
                openPanicForm()
            }
        }
    }

    private fun setupRemoveClick() {
        // The mobile-app row opens EditMobileAppDialog through openUserForm.
        binding.fieldViewUserMobileApp.setOnClickListener {
            DeviceStateGuard.guardFragmentArmedAndOnline(this) {
                openUserForm()
            }
        }
    }

    private fun setupSettingsClick() {
        // The user-management row opens the management radio dialog through openPermissionsForm.
        binding.fieldViewUserManagement.setOnClickListener {
            DeviceStateGuard.guardFragmentArmedAndOnline(this) {
                openPermissionsForm()
            }
        }
    }


    // -----------------------------------------------------------------
    // Statii bazate pe reguli
    // -----------------------------------------------------------------

    private fun updateRemoveRow() {
        // A missing user counts as not allowed and shows the "no" state.
        val enabled = getCurrentUser()?.isMobileAppAllowed == true
        binding.fieldViewUserMobileApp.setValueText(
            if (enabled)
                R.string.feature_panel_user_user_management_enabled
            else
                R.string.feature_arm_confirmation_state_no
        )
    }

    private fun updateGroupRowState() {
        // Picks a value string and colour together, so the text and its colour always match:
        // yellowIssue with "enabled", violetLight with "no".
        val (valueRes, colorRes) =
            if (getCurrentUser()?.isUserManagementAllowed == true)
                Pair(
                    R.string.feature_panel_user_user_management_enabled,
                    R.color.yellowIssue
                )
            else
                Pair(
                    R.string.feature_arm_confirmation_state_no,
                    R.color.violetLight
                )

        binding.fieldViewUserManagement.setValueText(valueRes)
        binding.fieldViewUserManagement.setValueColor(colorRes)
        // The row shows only when the user has an email and mobile-app access. Its visibility
        // matches the panic-button row set in updateUserManagementRow.
        binding.fieldViewUserManagement.visibility =
            if (hasEmail() && getCurrentUser()?.isMobileAppAllowed == true)
                View.VISIBLE
            else
                View.GONE
    }

    /**
     * Despite its name, this sets the visibility of the management hint text, not the panic row.
     */
    private fun updatePanicRow() {
        // Both flags must be true; either one false or missing hides the hint.
        val visible =
            getCurrentUser()?.isUserManagementAllowed == true &&
                    getCurrentUser()?.isMobileAppAllowed == true

        binding.tvHintManagement.visibility =
            if (visible) View.VISIBLE
            else View.GONE
    }


    /**
     * Fills the QuariZo row. With a key-fob entry it shows the settings icon and no text;
     * otherwise it shows the add label without an icon.
     */
    private fun updatePinRow() {
        val field = binding.fieldViewUserQuariZo
        if (hasGroupConfig()) {
            field.setIconResource(R.drawable.ic_settings_violet)
            field.setValueText("")
            field.showIcon()
        } else {
            field.setValueText(R.string.base_button_add)
            field.hideIcon()
        }
    }

    private fun updateGroupsRow() {
        val groupsField = binding.fieldViewUserGroups
        val groups = EntityLabs.groups

        // With exactly one group there is nothing to choose, so the row is hidden. Zero or two or
        // more groups show it.
        if (groups.size == 1) {
            groupsField.visibility = View.GONE
        } else {
            groupsField.visibility = View.VISIBLE

            // The colour is set as a side effect while resId is chosen. "All" is highlighted;
            // anything else, including a missing user, turns yellow and reads "some".
            val resId: Int = when {
                getCurrentUser()?.isAllGroupsAllowed == true -> {
                    groupsField.highlightValue()
                    R.string.base_all_default
                }
                else -> {
                    groupsField.setValueColor(R.color.yellowIssue)
                    R.string.base_some_default
                }
            }

            // A single allowed group shows that group's name instead of "some". For example,
            // groupsAllowed [3] looks up groupsLab[3]. If that lookup returns null, no value text
            // is set on this pass.
            if (getCurrentUser()?.isAllGroupsAllowed == false &&
                getCurrentUser()?.groupsAllowed?.size == 1
            ) {
                getCurrentUser()?.groupsAllowed?.let {
                    EntityLabs.groupsLab[it[0]]?.let {
                        groupsField.setValueText(
                            it.buildGroupName(requireContext())
                        )
                    }
                }
            } else {
                groupsField.setValueText(resId)
            }
        }
    }

    private fun updateUserManagementRow() {
        val field = binding.fieldViewUserPanicButton

        // Uses the same email-plus-mobile-app rule as the user-management row.
        field.visibility =
            if (hasEmail() && getCurrentUser()?.isMobileAppAllowed == true)
                View.VISIBLE
            else
                View.GONE

        field.setValueText(
            if (getCurrentUser()?.isEnabledPanicButton == true)
                R.string.feature_panel_user_user_management_enabled
            else
                R.string.feature_panel_user_user_management_disabled
        )
    }

    private fun updatePhoneRow() {
        // A missing user falls back to 10, which hides the row. Only indices up to 4 show it:
        // index 3 is visible, index 5 is hidden.
        val userIndex: Int = getCurrentUser()?.index ?: 10
        if (userIndex > 4) {
            binding.fieldViewUserCallOption.visibility = View.GONE
        } else {
            binding.fieldViewUserCallOption.visibility = View.VISIBLE
        }

        // With call-on-alarm on, the formatted number is shown, or the "on" label when there is no
        // number. Otherwise the "off" label is shown.
        val phone = if (getCurrentUser()?.isCallOnAlarm == true) {
            getCurrentUser()?.formattedPhoneNumber
                ?: getString(R.string.feature_quarizo_alarm_mode_state_on)
        } else {
            getString(R.string.feature_quarizo_alarm_mode_state_off)
        }

        binding.fieldViewUserCallOption.setValueText(phone)
    }

    private fun updateOwnerVisibility() {
        val session = SessionStore.getSession(requireContext())
        // A null session passes null panel data to isPanelOwner, and only a true result shows the
        // owner label.
        val isOwner = getCurrentUser()?.isPanelOwner(session?.accountPanelData) == true

        binding.tvIsOwner.visibility = if (isOwner) View.VISIBLE else View.GONE
    }

    // -----------------------------------------------------------------
    // DATA DIALOGS
    // -----------------------------------------------------------------

    private fun buildNameDialogData(): EditUserFieldDialog.UserFieldDialogData {
        // Pre-fills the dialog with the current name; the maximum length comes from the
        // maximalNameLength resource.
        val currentName = getCurrentUser()?.name.orEmpty()
        val maxLength = resources.getInteger(R.integer.maximalNameLength)

        // predicateChanges gets a (new, old) pair and is true only when both the index and the
        // name match.
        return EditUserFieldDialog.UserFieldDialogData(
            titleRes = R.string.feature_panel_user_change_name_title,
            cancelButtonRes = R.string.base_button_cancel,
            actionButtonRes = R.string.base_button_save,
            maxLength = maxLength,
            typeVariation = InputType.TYPE_CLASS_TEXT,
            currentValue = currentName,
            topHintRes = R.string.feature_panel_user_change_name_comment,
            user = getCurrentUser()?.copy() ?: User(userIndex),
            fieldType = EditUserFieldDialog.FieldType.FullNameEdit,
            predicateChanges = Predicate { (new, old) ->
                new.index == old.index && new.name == old.name
            }
        )
    }

    /**
     * Opens EditPhoneUserDialog, the call-on-alarm phone editor, with the user's copy or a new
     * User(userIndex).
     */
    private fun openPanicForm() {
        val user =  getCurrentUser()?.copy() ?: User(userIndex)
        showDialog(EditPhoneUserDialog.newInstance(user))
    }

    /**
     * Unlike the other forms, this hands the dialog the lab's instance without calling copy().
     */
    private fun openEmailForm() {
        DialogHelper.showDialogFragment(
            DeletingUserDialogFragment.newInstance(getCurrentUser() ?: User(userIndex)),
            activity?.supportFragmentManager
        )
    }

    private fun openAlarmForm() {
        DeviceStateGuard.guardArmedAndOnline(requireActivity()) {
            DialogHelper.showDialogFragment(
                EditUserMobileAppDialog.newInstance(getCurrentUser()?.copy() ?: User(userIndex)),
                activity?.supportFragmentManager
            )
        }
    }

    /**
     * Sends the dialog through getFragmentManager instead of activity?.supportFragmentManager.
     */
    private fun openUserForm() {
        showForm(EditMobileAppDialog.newInstance(getCurrentUser()?.copy() ?: User(userIndex)))
    }

    private fun openSensorsForm() {
        showDialog(EditUserGroupsDialog.newInstance(getCurrentUser()?.copy() ?: User(userIndex)))
    }

    private fun showForm(d: EditMobileAppDialog) {
        DialogHelper.showDialogFragment(d, getFragmentManager())
    }

    private fun openManagementForm() {
        // Panic variant: the predicate counts two states as the same when isEnabledPanicButton
        // matches. Field type and mappings come from helper.
        openPermissionsFormWithFilter(
            fieldType = helper.panicFieldType(),
            isSameState = { (new, old) ->
                new.isEnabledPanicButton == old.isEnabledPanicButton
            },
            buildUser = helper::buildUserForPanic,
            pickValue = helper::pickValueForPanic,
            pickPosition = helper::pickPositionForPanic
        )
    }

    private fun openPermissionsForm() {
        // Management variant: the predicate compares only userManagementDisabled.
        openPermissionsFormWithFilter(
            fieldType = helper.managementFieldType(),
            isSameState = { (new, old) ->
                new.userManagementDisabled == old.userManagementDisabled
            },
            buildUser = helper::buildUserForManagement,
            pickValue = helper::pickValueForManagement,
            pickPosition = helper::pickPositionForManagement
        )
    }

    /**
     * Every access resolves to FilterDialogFragment, whose members provide the field types and the
     * mapping functions passed below.
     */
    private val helper get() = FilterDialogFragment

    /**
     * Shared builder for both radio dialogs. isSameState is wrapped in an RxJava Predicate, and
     * the three functions pass through unchanged to UserRadioGroupDialog.
     */
    private fun openPermissionsFormWithFilter(
        fieldType: FieldType,
        isSameState: (Pair<User, User>) -> Boolean,
        buildUser: (Int, Int) -> User,
        pickValue: (Int) -> Int,
        pickPosition: (User) -> Int
    ) {
        // Falls back to a new User(userIndex) when the lab has no entry, so the dialog always gets
        // a user.
        val panel = getCurrentUser() ?: User(userIndex)
        DialogHelper.showDialogFragment(
            UserRadioGroupDialog.newInstance(
                user = panel,
                dialogData = fieldType,
                predicate = Predicate { isSameState(it) },
                buildUser = buildUser,
                transformValue = pickValue,
                currentSelectedPositions = pickPosition
            ),
            getFragmentManager()
        )
    }


    private fun buildPinDialogData(): EditUserFieldDialog.UserFieldDialogData {
        val panelSettings = EntityLabs.getPanelSettings()

        // Only a configured length of exactly 4 uses the 4-digit hint and limit. Any other length,
        // or missing settings, uses the defaultPinLength resource.
        val is4DigitPin = panelSettings?.userPinCodeLength == 4
        val hintRes = if (is4DigitPin) {
            R.string.feature_keypad_code_length_hint_4d
        } else {
            R.string.feature_keypad_code_length_hint
        }

        val maxLength = if (is4DigitPin) {
            4
        } else {
            resources.getInteger(R.integer.defaultPinLength)
        }

        // The field starts empty and accepts hidden digits. predicateChanges compares only the
        // index.
        return EditUserFieldDialog.UserFieldDialogData(
            titleRes = R.string.feature_panel_user_pin_code_short,
            cancelButtonRes = R.string.base_button_cancel,
            actionButtonRes = R.string.base_button_save,
            maxLength = maxLength,
            typeVariation = InputType.TYPE_CLASS_NUMBER or
                    InputType.TYPE_NUMBER_VARIATION_PASSWORD,
            currentValue = "",
            bottomHintRes = hintRes,
            user = getCurrentUser()?.copy() ?: User(userIndex),
            fieldType = EditUserFieldDialog.FieldType.PinAdd,
            predicateChanges = Predicate { (new, old) ->
                new.index == old.index
            }
        )
    }

    /**
     * Same limits as buildPinDialogData, but with the change-PIN title, a top hint, and the
     * PinEdit field type.
     */
    private fun buildPinEditDialogData(): EditUserFieldDialog.UserFieldDialogData {
        val panelSettings = EntityLabs.getPanelSettings()

        val is4DigitPin = panelSettings?.userPinCodeLength == 4
        val hintRes = if (is4DigitPin) {
            R.string.feature_keypad_code_length_hint_4d
        } else {
            R.string.feature_keypad_code_length_hint
        }

        val maxLength = if (is4DigitPin) {
            4
        } else {
            resources.getInteger(R.integer.defaultPinLength)
        }

        return EditUserFieldDialog.UserFieldDialogData(
            titleRes = R.string.feature_panel_user_change_pin_code_title,
            cancelButtonRes = R.string.base_button_cancel,
            actionButtonRes = R.string.base_button_save,
            maxLength = maxLength,
            typeVariation = InputType.TYPE_CLASS_NUMBER or
                    InputType.TYPE_NUMBER_VARIATION_PASSWORD,
            currentValue = "",
            bottomHintRes = hintRes,
            topHintRes = R.string.feature_panel_user_change_pin_code_comment,
            user = getCurrentUser()?.copy() ?: User(userIndex),
            fieldType = EditUserFieldDialog.FieldType.PinEdit,
            predicateChanges = Predicate { (new, old) ->
                new.index == old.index
            }
        )
    }


    // -----------------------------------------------------------------
    // ACCESTORS
    // -----------------------------------------------------------------

    private fun getCurrentUser(): User? {
        // Reads the lab live on each call, so every row sees the latest data; -1 or an unknown
        // index gives null.
        return EntityLabs.usersLab.get(userIndex)
    }

    private fun hasPinCodeAssigned(): Boolean {
        return getCurrentUser()?.pinCodeAssigned == true
    }

    private fun hasGroupConfig(): Boolean {
        // Counts as configured whenever keyFobsLab holds any entry at this user's index.
        return EntityLabs.keyFobsLab.get(userIndex) != null
    }

    private fun hasEmail(): Boolean {
        return getCurrentUser()?.isEmailPresent == true
    }

    private fun unregisterLifecycleObserver() {
        // On the activity's ON_STOP this clears the fragment back stack through
        // clearFragmentBackStack.
        clearFragmentBackStack()
    }


    private fun registerLifecycleObserver() {
        // Removes any earlier observer first, so a second onViewCreated does not leave two
        // observers on the activity.
        if (::lifecycleObserver.isInitialized) {
            activity?.lifecycle?.removeObserver(lifecycleObserver)
        }
        lifecycleObserver = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // Acts only on ON_STOP. The observer removes itself before clearing the back
                // stack, so it fires at most once.
                if (event == Lifecycle.Event.ON_STOP) {
                    activity?.lifecycle?.removeObserver(lifecycleObserver)
                    unregisterLifecycleObserver()
                }
            }
        }
        activity?.lifecycle?.addObserver(lifecycleObserver)
    }

    private fun subscribeToUsers() {
        // Drops any earlier socket subscription so that a view created again does not react twice
        // to the same event.
        usersSubscription?.dispose()
        // The starting snapshot is taken before subscribing, so the first event has a state to
        // compare against.
        lastSeenUser = EntityLabs.users.firstOrNull { it.index == userIndex }?.copy()
        usersSubscription =
            WebSocketSubscriptions.users.let {
                // Handled on the main thread because the handler may replace fragments.
                it.observeOn(AndroidSchedulers.mainThread()).subscribeBy(onNext = { event: CollectionChangedEvent<List<User>> ->
                    val isUpdate = event.type == ChangeType.Update


                    val user: User? = event.items
                        .firstOrNull { it.index == userIndex }

                    val u: User? = lastSeenUser
                    lastSeenUser = EntityLabs.users.firstOrNull { it.index == userIndex }?.copy()

                    val oldEmail = u?.isEmailPresent == true
                    val oldMobile = u?.isMobileAppAllowed == true

                    val newEmail = user?.isEmailPresent == true
                    val newMobile = user?.isMobileAppAllowed == true


                    if (user != null &&
                        isUpdate &&
                        newEmail &&
                        newMobile &&
                        (!oldEmail || !oldMobile || user.maksMobileLogin != u?.maksMobileLogin)
                    ) {
                        openSessionFragment()
                    }
                })
            }
    }

    /**
     * Shared with setupPermissionsClick: replaces the R.id.flSession content, and the !! throws if
     * no fragment manager is returned.
     */
    private fun openSessionFragment() {
        FragmentNavigator.replaceFragment(
            fragment = EmailAddedFragment(),
            supportFragmentManager = getFragmentManager()!!,
            containerId = R.id.flSession,
        )
    }
}
