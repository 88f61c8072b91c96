/*
 * A no-argument function that, when invoked, calls onEntitySelected with the stored fragment and
 * entity.
 */
package devices.dialogfragment

import org.dorbezo.mss.model.Entity

class EntityRunnableTwo(
    private val fragment: EditAirRaidAlarmRegionDialogFragment,
    private val entity: Entity
) : () -> Unit {

    override fun invoke() {
        onEntitySelected(fragment, entity)
    }
}
