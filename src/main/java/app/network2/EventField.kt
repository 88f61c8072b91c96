package app.network2

import com.google.gson.annotations.SerializedName

/**
 * The server address saved for one server function, stored as JSON {"address": "..."}.
 */
data class EventField(@SerializedName("address") val address: String)
