/*
 * Makes independent copies of entities by writing them to JSON with the shared Gson and reading
 * them back as the same runtime class.
 */
package org.dorbezo.mss.model

import app.auth.GsonHolder

/**
 * Copies of cached entities, so callers never change the cached item itself.
 */
object ModelHelper {

    /**
     * Deep copy through a JSON round trip: null fields stay null, nested objects are copied too.
     */
    fun <T : Any> copy(entity: T): T {
        return GsonHolder.gson.fromJson(GsonHolder.gson.toJson(entity), entity.javaClass)
    }
}
