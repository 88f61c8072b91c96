/*
 * Gson model of one batch of panel changes, with create, update and delete parts that are each
 * null when absent.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName

data class PanelChanges(
    @SerializedName("create") val create: PanelData?,
    @SerializedName("update") val update: PanelData?,
    @SerializedName("delete") val delete: RemovalPanelData?,
)
