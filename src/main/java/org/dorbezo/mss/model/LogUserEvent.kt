/*
 * Login and logout user events, each carrying its lowercase string value.
 */
package org.dorbezo.mss.model

enum class LogUserEvent(val value: String) {
    Login("login"),
    Logout("logout"),
}
