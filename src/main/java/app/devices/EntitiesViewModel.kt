/*
 * Republishes the id of each newly created repeater through a LiveData that the UI can observe. At
 * construction it picks the repeaters lab and binds that lab's created-items stream to a callback.
 * The callback writes each id into repeaterCreations. The resulting subscription is held in a
 * CompositeDisposable owned by the view model.
 */
package app.devices

import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.cache.EntityChanges as CollectionNotifier
import io.reactivex.rxjava3.disposables.CompositeDisposable
import app.extender.EntityLabs
import app.extender.EntityNotifiers
import app.binding2.ActionBinder
import org.dorbezo.mss.BaseViewModel
import org.dorbezo.mss.model.QuariZo
import org.dorbezo.mss.model.Keyboard
import org.dorbezo.mss.model.Reaction
import org.dorbezo.mss.model.Relay
import org.dorbezo.mss.model.Repeater
import org.dorbezo.mss.model.Sensor
import org.dorbezo.mss.model.RalveVio

class EntitiesViewModel(application: Application) : BaseViewModel(application) {

    private val dispatcher = EntityNotifiers

    /**
     * Holds the handle returned when the creation stream is bound in subscribeToEntityNotifier.
     */
    private var repository: CompositeDisposable = CompositeDisposable()

    private fun actionOnRepeaterCreation(id: Int) {
        // setValue is only allowed on the main thread, and observers see only the latest id.
        repeaterCreations.value = id
    }

    /**
     * Only the creation callback writes this, because its setter is private.
     */
    var repeaterCreations = MutableLiveData<Int>()
        private set

    // Picks the notifier for the entity type; only repeaters are watched here.
    private fun subscribeToEntityNotifier() {
        @Suppress("UNCHECKED_CAST")
        val labs = when (Repeater::class) {
            Keyboard::class -> EntityLabs.keyboardsLab
            Sensor::class -> EntityLabs.sensorsLab
            QuariZo::class -> EntityLabs.keyFobsLab
            Repeater::class -> EntityLabs.repeatersLab
            Relay::class -> EntityLabs.relaysLab
            RalveVio::class -> EntityLabs.zoneExtendersLab
            Reaction::class -> EntityLabs.reactionsLab
            else -> {
                Log.e("EntitiesNotifier", "Trying to get notifier for unsupported entity type!")
                EntityLabs.createLab()
            }
        } as CollectionNotifier<Int, Repeater>
        repository.add(ActionBinder.bindCreate(labs.createdItems(), ::actionOnRepeaterCreation))
    }

    /**
     * Property initializers run in declaration order, so repeaterCreations already exists when the
     * callback can first fire.
     */
    init {
        subscribeToEntityNotifier()
    }

}
