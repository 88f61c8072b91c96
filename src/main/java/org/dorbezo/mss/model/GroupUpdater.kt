/*
 * Forwards each (RalveVio, Int) call straight to receiver.updateGroup.
 */
package org.dorbezo.mss.model

internal class GroupUpdater(private val receiver: RalveVioSettingsProvider) : Function2<RalveVio, Int, RalveVio> by (receiver::updateGroup)
