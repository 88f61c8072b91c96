/*
 * Contract for entities that build a display name from a Context and expose a hasName flag.
 */
package org.dorbezo.mss.model

import android.content.Context

interface NamedEntity {
    fun buildName(context: Context): String

    val hasName: Boolean
}
