/*
 * Holds a named, identified server entry given by its domain and port.
 */
package org.dorbezo.mss.model

data class DorvoTiaTemplate(val id: Long, val port: Int, val domain: String, val name: String)
