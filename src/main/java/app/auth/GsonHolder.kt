/*
 * Holds one shared Gson instance, created when the object is first accessed.
 */
package app.auth

import com.google.gson.Gson

object GsonHolder {
    val gson = Gson()
}
