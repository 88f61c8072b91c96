/*
 * Describes a security zone identified by its index, with its settings kept as nullable raw
 * integers, and implements Entity through index. It builds display labels for itself and its
 * group, falling back to localized text when a name is null or blank, and maps securityType onto
 * SecurityType.
 */
package org.dorbezo.mss.model

import android.content.Context
import app.events.EventTextBuilder
import app.extender.EntityLabs
import app.status.SecurityType
import com.google.gson.annotations.SerializedName
import org.dorbezo.mss.R
import org.apache.commons.lang3.StringUtils

data class Zone(
    @SerializedName("index") override val index: Int,
    @SerializedName("name") var name: String? = null,
    @SerializedName("state") var state: Int? = null,
    @SerializedName("groupIndex") var groupIndex: Int? = null,
    @SerializedName("securityType") var securityType: Int? = null,
    @SerializedName("forceArmStrategy") var forceArmStrategy: Int? = null,
    @SerializedName("violationStrategy") var violationStrategy: Int? = null,
    @SerializedName("violationImpulseCount") var violationImpulseCount: Int? = null,
    @SerializedName("violationCheckTime") var violationCheckTime: Int? = null,
    @SerializedName("armDisarmInputMode") var armDisarmInputMode: Int? = null,
) : Entity {
    fun buildName(context: Context): String {
        val name = this.name
        // With index 3, a blank name gives the zone resource string followed by " 3", while the
        // name "Hall" gives "3 | Hall".
        val prefix = if (name == null || StringUtils.isBlank(name)) {
            "${context.getString(R.string.base_entity_zone)} ${this.index}"
        } else {
            "${this.index} | ${this.name}"
        }
        return prefix
    }

    fun getGroupName(context: Context): String? {
        // The group is found in EntityLabs.groups by groupIndex, and the method returns null when
        // no group matches.
        return EntityLabs.groups.find { it.index == this.groupIndex }?.let {
            val name = it.name
            if (name == null || StringUtils.isBlank(name)) {
                EventTextBuilder.getGroupLabel(context, it.index)
            } else {
                it.name
            }
        }
    }

    val location: SecurityType? get() {
        // Yields null when securityType matches no SecurityType value.
        return SecurityType.values().find { it.value == this.securityType }
    }
}
