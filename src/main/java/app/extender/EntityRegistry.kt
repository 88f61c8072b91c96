package app.extender

import app.cache.EntityCache
import io.reactivex.rxjava3.subjects.PublishSubject as b_2
import events.ChangeEvent
import events.RemovalEvent
import org.dorbezo.mss.model.Entity

/**
 * Класс-обёртка над EntityCache, в котором обновления сущностей игнорируются.
 */
class EntityRegistry<T : Entity> : EntityCache<T>(b_2.create<ChangeEvent<List<T>>>(), b_2.create<RemovalEvent>()) {

    /**
     * The entity stays exactly as first stored, whatever later updates arrive.
     */
    override fun update(index: Int, value: T) {
        // Do nothing.
    }
}
