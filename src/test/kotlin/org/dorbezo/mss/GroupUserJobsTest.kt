package org.dorbezo.mss

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.StandInServer

/** Steps of the group and user jobs on the seed panel "Home"; one class a job, as the app keeps the session in singletons. */
abstract class GroupUserSteps : SessionSteps() {
    /** The stored entity [index] of [section] on Home, or null. */
    protected fun entity(section: String, index: Int): JsonObject? =
        JsonParser.parseString(StandInServer.panelJson(home)).asJsonObject["config"].asJsonObject[section].asJsonArray
            .map { it.asJsonObject }.firstOrNull { it["index"].asInt == index }

    protected fun events() = StandInServer.eventsJson(home)

    /** Types [value] into the shown EditText [id] (topmost screen first). */
    protected fun fill(id: Int, value: String) {
        driver.view<EditText>(id).setText(value)
        driver.idle()
    }

    /** Taps the row of the shown list [listId] whose texts include [text]. */
    protected fun tapRow(listId: Int, text: String) {
        val list = driver.view<RecyclerView>(listId)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { row -> textsOf(row).any { it.contains(text) } }
            ?: throw AssertionError("no row \"$text\" in the list: ${driver.texts()}")
        (findIn(row) { it is CheckBox || it is RadioButton } ?: row).performClick()
        driver.idle()
    }

    private fun textsOf(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).flatMap { textsOf(v.getChildAt(it)) } else emptyList()

    private fun findIn(v: View, match: (View) -> Boolean): View? {
        if (match(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findIn(v.getChildAt(i), match)?.let { return it }
        return null
    }

    /** Session, system tab, the group row: GroupsFragment lists the groups. */
    protected fun openGroups() {
        openSession()
        driver.waitFor("the group rows") { driver.texts().any { it.endsWith("| House") } }
        driver.click(driver.texts().first { it.endsWith("| House") })
        driver.waitFor("the group list") { runCatching { driver.view<RecyclerView>(R.id.rvGroups).childCount == 3 }.getOrDefault(false) }
    }

    /** Session, Users tab, the row of [name]: EditUserFragment. */
    protected fun openUser(name: String) {
        openSession()
        tapTab(1)
        driver.waitFor("the user rows") { driver.texts().any { it.endsWith("| $name") } }
        driver.click(driver.texts().first { it.endsWith("| $name") })
        driver.waitFor("the user's screen") { runCatching { driver.view<TextView>(R.id.tvEditUserName).text == name }.getOrDefault(false) }
    }
}

class GroupViewTest : GroupUserSteps() {
    /** The system tab's group row opens the groups screen, listing every group of the panel. */
    @Test
    fun viewGroups() {
        openGroups()
        assertTrue(driver.shows("House") && driver.shows("Garage") && driver.shows("Attic"))
    }
}

class GroupAddTest : GroupUserSteps() {
    /** The add button, a name, Add: the panel stores the new group under the next free index. */
    @Test
    fun addGroup() {
        openGroups()
        driver.clickId(R.id.fabGroupsAdd)
        driver.waitFor("the add screen") { runCatching { driver.view<View>(R.id.btnGroupAddActionAdd) }.isSuccess }
        fill(R.id.etEditText, "Cellar")
        driver.clickId(R.id.btnGroupAddActionAdd)
        driver.waitFor("the stored group") { entity("groups", 4)?.get("name")?.asString == "Cellar" }
        driver.waitFor("the new row") { driver.shows("Cellar") }
    }
}

class GroupRenameTest : GroupUserSteps() {
    /** A group's row, a new name, Save: the panel stores the new name. */
    @Test
    fun renameGroup() {
        openGroups()
        tapRow(R.id.rvGroups, "Garage")
        driver.waitFor("the edit screen") { runCatching { driver.view<View>(R.id.btnGroupEditActionSave) }.isSuccess }
        fill(R.id.etEditText, "Workshop")
        driver.clickId(R.id.btnGroupEditActionSave)
        driver.waitFor("the stored name") { entity("groups", 2)?.get("name")?.asString == "Workshop" }
    }
}

class GroupDeleteTest : GroupUserSteps() {
    /** Deleting a group the keypad uses shows the block dialog; an unused group is deleted on the panel. */
    @Test
    fun deleteGroup() {
        openGroups()
        tapRow(R.id.rvGroups, "Garage")
        driver.waitFor("the edit screen") { runCatching { driver.view<View>(R.id.btnGroupEditActionDelete) }.isSuccess }
        driver.clickId(R.id.btnGroupEditActionDelete)
        driver.waitFor("the block dialog") { driver.shows(str(R.string.feature_group_no_empty_error_header)) }
        driver.click(str(R.string.base_button_close))
        session.onBackPressed()
        driver.idle()
        tapRow(R.id.rvGroups, "Attic")
        driver.waitFor("the edit screen") { runCatching { driver.view<View>(R.id.btnGroupEditActionDelete) }.isSuccess }
        driver.clickId(R.id.btnGroupEditActionDelete)
        driver.waitFor("the delete dialog") { runCatching { driver.view<View>(R.id.btnConfirm) }.isSuccess }
        driver.clickId(R.id.btnConfirm)
        driver.waitFor("the group gone") { entity("groups", 3) == null }
        assertTrue(entity("groups", 2) != null)
    }
}

class UserListTest : GroupUserSteps() {
    /** The Users tab lists the panel's users and follows a user the panel adds. */
    @Test
    fun viewUsers() {
        openSession()
        tapTab(1)
        driver.waitFor("the user rows") { driver.shows("02 | Guest") }
        StandInServer.pushChange(home, "users", """{"index": 4, "name": "Cleaner"}""")
        driver.waitFor("the new user's row") { driver.shows("04 | Cleaner") }
    }
}

class UserAddTest : GroupUserSteps() {
    /** The add button, a name, Save: the panel stores the user and the "user added" screen names it. */
    @Test
    fun addUser() {
        openSession()
        tapTab(1)
        driver.waitFor("the user rows") { driver.shows("02 | Guest") }
        driver.clickId(R.id.fabUsersAdd)
        driver.waitFor("the add screen") { runCatching { driver.view<View>(R.id.btnAddUser) }.isSuccess }
        fill(R.id.etName, "Nurse")
        driver.clickId(R.id.btnAddUser)
        driver.waitFor("the stored user") { entity("users", 4)?.get("name")?.asString == "Nurse" }
        val added = str(R.string.feature_panel_user_create_success).replace("{{NAME}}", "Nurse", ignoreCase = true)
        driver.waitFor("the user-added screen") { driver.shows(added) }
        driver.waitFor("the user-added screen to close by itself") { !driver.shows(added) }
    }
}

class UserBlankNameTest : GroupUserSteps() {
    /** Mistake: a blank user name is refused on the add screen and nothing reaches the panel. */
    @Test
    fun blankUserNameRefused() {
        openSession()
        tapTab(1)
        driver.waitFor("the user rows") { driver.shows("02 | Guest") }
        driver.clickId(R.id.fabUsersAdd)
        driver.waitFor("the add screen") { runCatching { driver.view<View>(R.id.btnAddUser) }.isSuccess }
        val before = events()
        driver.clickId(R.id.btnAddUser)
        driver.waitFor("the name error") { driver.shows(str(R.string.feature_error_incorrect_user_name)) }
        Thread.sleep(300)
        driver.idle()
        assertNull(entity("users", 4))
        assertEquals(before, events())
    }
}

class UserRenameTest : GroupUserSteps() {
    /** A user's name button, a new name, Save: the panel stores the new name. */
    @Test
    fun renameUser() {
        openUser("Guest")
        driver.clickId(R.id.ibEditUserFullName)
        driver.waitFor("the name dialog") { runCatching { driver.view<View>(R.id.etlEditField) }.isSuccess }
        fill(R.id.etlEditField, "Visitor")
        driver.clickId(R.id.includeBtnEditFieldAction)
        driver.waitFor("the stored name") { entity("users", 2)?.get("name")?.asString == "Visitor" }
        driver.waitFor("the new name on screen") { driver.view<TextView>(R.id.tvEditUserName).text == "Visitor" }
    }
}

class UserPinTest : GroupUserSteps() {
    /** The PIN row, a new PIN of the panel's length, Save: the panel stores the PIN. */
    @Test
    fun changePin() {
        openUser("Guest")
        driver.clickId(R.id.fieldViewUserPin)
        driver.waitFor("the PIN dialog") { runCatching { driver.view<View>(R.id.etlEditField) }.isSuccess }
        fill(R.id.etlEditField, "5678")
        driver.clickId(R.id.includeBtnEditFieldAction)
        driver.waitFor("the stored PIN") { entity("users", 2)?.get("pinCode")?.asInt == 5678 }
    }
}

class UserDeleteTest : GroupUserSteps() {
    /** The delete row, Yes: the panel removes the user and the "user removed" screen shows. */
    @Test
    fun deleteUser() {
        openUser("Guest")
        driver.clickId(R.id.tvUserDelete)
        driver.waitFor("the delete dialog") { driver.shows(str(R.string.feature_dialog_to_remove_user)) }
        driver.click(str(R.string.feature_arm_confirmation_state_yes))
        driver.waitFor("the user gone") { entity("users", 2) == null }
        driver.waitFor("the list without the user") { !driver.shows("02 | Guest") }
    }
}

class UserEmailTest : GroupUserSteps() {
    /** The e-mail row, a new e-mail with the app allowed, Save: both stored, then the "e-mail added" screen. */
    @Test
    fun setMobileAppEmail() {
        openUser("Guest")
        driver.clickId(R.id.tvEmail)
        driver.waitFor("the mobile-app dialog") { runCatching { driver.view<View>(R.id.chkbxMobileApp) }.isSuccess }
        fill(R.id.etlEditField, "sitter@example.com")
        driver.view<CheckBox>(R.id.chkbxMobileApp).isChecked = true
        driver.clickId(R.id.includeBtnEditFieldAction)
        driver.waitFor("the stored e-mail") {
            entity("users", 2)?.let { it["maksMobileLogin"].asString == "sitter@example.com" && it["mobileAppAllowed"].asInt == 1 } == true
        }
        driver.waitFor("the e-mail-added screen") { session.supportFragmentManager.findFragmentById(R.id.flSession) is app.ui.EmailAddedFragment }
    }
}

class UserPhoneTest : GroupUserSteps() {
    /** The call row, call on alarm with a number, Save: both stored. */
    @Test
    fun setPhone() {
        openUser("Guest")
        driver.clickId(R.id.fieldViewUserCallOption)
        driver.waitFor("the phone dialog") { runCatching { driver.view<View>(R.id.rgEditPhoneUser) }.isSuccess }
        driver.view<RadioButton>(R.id.rbEditPhoneUser0).isChecked = true
        driver.idle()
        fill(R.id.etlEditField, "+380501234567")
        driver.clickId(R.id.includeBtnEditFieldAction)
        driver.waitFor("the stored phone") {
            entity("users", 2)?.let { it["phoneNumber"].asString.endsWith("380501234567") && it["callOnAlarm"].asInt == 1 } == true
        }
        fun reopen() {
            driver.waitFor("the success window") { runCatching { driver.view<View>(R.id.ivDialogSuccessClose) }.isSuccess }
            driver.clickId(R.id.ivDialogSuccessClose)
            driver.clickId(R.id.fieldViewUserCallOption)
            driver.waitFor("the phone dialog") { runCatching { driver.view<View>(R.id.rgEditPhoneUser) }.isSuccess }
        }
        reopen()
        driver.view<RadioButton>(R.id.rbEditPhoneUser1).isChecked = true
        driver.idle()
        driver.clickId(R.id.includeBtnEditFieldAction)
        driver.waitFor("call on alarm off") { entity("users", 2)?.get("callOnAlarm")?.asInt == 0 }
        reopen()
        driver.clickId(R.id.includeBtnEditFieldAction)
        Thread.sleep(300)
        driver.idle()
        assertEquals("380501234567", entity("users", 2)?.get("phoneNumber")?.asString)
    }
}

class UserGroupsTest : GroupUserSteps() {
    /** The groups row, Garage ticked, Save: the user's groups stored. */
    @Test
    fun setUserGroups() {
        openUser("Guest")
        driver.clickId(R.id.fieldViewUserGroups)
        driver.waitFor("the groups dialog") { runCatching { driver.view<RecyclerView>(R.id.rvGroups).childCount > 0 }.getOrDefault(false) }
        driver.clickId(R.id.btnEditOperationModeAction)
        Thread.sleep(300)
        driver.idle()
        assertEquals(listOf(1), entity("users", 2)?.get("groupsAllowed")?.asJsonArray?.map { it.asInt })
        tapRow(R.id.rvGroups, "Garage")
        driver.clickId(R.id.btnEditOperationModeAction)
        driver.waitFor("the stored groups") { entity("users", 2)?.get("groupsAllowed")?.asJsonArray?.map { it.asInt }?.sorted() == listOf(1, 2) }
    }
}

class UserPanicTest : GroupUserSteps() {
    /** The panic-button row, "enabled", Save: the panel stores the user's panic right. */
    @Test
    fun allowPanicButton() {
        openUser("Nanny")
        driver.clickId(R.id.fieldViewUserPanicButton)
        driver.waitFor("the panic dialog") { runCatching { driver.view<View>(R.id.btnEditFieldAction) }.isSuccess }
        driver.click(str(R.string.feature_panel_user_user_management_enabled))
        driver.clickId(R.id.btnEditFieldAction)
        driver.waitFor("the stored panic right") { entity("users", 3)?.get("mobilePanicAllowed")?.asInt == 1 }
    }
}

class UserEventCategoriesTest : GroupUserSteps() {
    /** The event-permissions row, one category ticked, Submit: the account server stores it for the user's e-mail. */
    @Test
    fun setEventCategories() {
        openUser("Nanny")
        driver.clickId(R.id.fieldViewEventsPermissions)
        driver.waitFor("the categories dialog") { driver.shows(str(R.string.feature_event_category_service)) }
        driver.click(str(R.string.feature_event_category_service))
        driver.click(str(R.string.base_button_submit))
        driver.waitFor("the stored categories") {
            JsonParser.parseString(StandInServer.panelJson(home)).asJsonObject["meta"].asJsonObject["attached_users_events_permissions"]
                ?.asJsonObject?.get("nanny@example.com")?.asString == "service"
        }
    }
}

class UserCameraPrivacyTest : GroupUserSteps() {
    /** The PIR-camera row of a user with the app shows the camera's zone and the user's photo rights. */
    @Test
    fun viewCameraPrivacy() {
        openUser("Nanny")
        driver.clickId(R.id.fieldViewPirCamPermissions)
        val zone = str(R.string.base_entity_zone) + " 4"
        driver.waitFor("the camera's rights") { driver.shows(zone) }
        assertTrue(driver.shows(str(R.string.feature_arm_confirmation_state_yes)))
    }
}

class OwnershipTransferTest : GroupUserSteps() {
    /** Transfer to a user's e-mail leaves the transfer pending; opening it again cancels it. */
    @Test
    fun transferAndCancel() {
        openSession()
        driver.waitFor("the panel's devices") { driver.shows("Hall PIR") }
        tapTab(1)
        driver.waitFor("the user rows") { driver.shows("02 | Guest") }
        driver.clickId(R.id.fabTransferOwnership)
        driver.waitFor("the eligible users") { driver.shows("nanny@example.com") }
        driver.click("nanny@example.com")
        driver.click(str(R.string.base_button_submit))
        fun meta() = JsonParser.parseString(StandInServer.panelJson(home)).asJsonObject["meta"].asJsonObject
        driver.waitFor("the pending transfer") { meta()["transfer_ownership_app_exist"]?.asBoolean == true }
        assertEquals("nanny@example.com", meta()["transfer_ownership_app_info"].asJsonObject["email"].asString)
        driver.waitFor("the success window") { runCatching { driver.view<View>(R.id.ivDialogSuccessClose) }.isSuccess }
        driver.clickId(R.id.ivDialogSuccessClose)
        driver.clickId(R.id.fabTransferOwnership)
        driver.waitFor("the pending application") { driver.shows(str(R.string.feature_application_cancel_request)) }
        driver.click(str(R.string.feature_application_cancel_request))
        driver.waitFor("the transfer cancelled") { meta()["transfer_ownership_app_exist"] == null }
    }
}

class GroupDelayTest : DeviceSteps() {
    /** A door sensor's entry-delay row sets its group's entry delay on the panel. */
    @Test
    fun setEntryDelay() {
        openDevice("Hall PIR")
        tap(str(R.string.feature_entry_exit_time_title_entry))
        driver.waitFor("the delay dialog") { shown(R.id.npEditFieldSensorSectionNumberPicker) }
        driver.view<android.widget.NumberPicker>(R.id.npEditFieldSensorSectionNumberPicker).value = 9
        driver.clickId(R.id.btnEditFieldAction)
        driver.waitFor("the stored delay") { device("groups", 1)?.get("entryTime")?.asInt == 45 }
    }
}
