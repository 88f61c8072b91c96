/*
 * Lists user action kinds, each tied to a fixed string value.
 */
package app.common

enum class UserActionType(val value: String){
    VerifyEmail("confirm"),
    ResetPassword("reset_password"),
    InviteUser("invite_user"),
    ChangeRole("change_role")
}
