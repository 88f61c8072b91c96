package app.repeater

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import kotlin.reflect.KClass
import org.dorbezo.mss.R

/**
 * actionOnItemTap receives the tapped entity's index field.
 */
class SensorAdapter(
    private val actionOnItemTap: (Int) -> Unit
) : RecyclerView.Adapter<SensorViewHolder>() {
    /**
     * The callback is bound to this adapter, so the list's changes reach it through
     * SortedListAdapterCallback.
     */
    private val listDiffer = SortedList<EntityWithSignalModel?>(EntityWithSignalModel::class.java, SensorDiffCallback(this))

    fun addAll(list: List<EntityWithSignalModel>) =
        list.forEach { listDiffer.add(it) }

    fun add(entity: EntityWithSignalModel) {
        listDiffer.add(entity)
    }

    fun clear() = listDiffer.clear()

    fun onTypeChanged(viewType: Int, type: KClass<out Any>) {
        // пока ничего не делает
    }

    /**
     * Устанавливает значения для соответствующего типа, полученных устройств.
     * @param se EntityWithSignalModel устройство
     * @param p SensorViewHolder контейнер вьюшек под вывод информации.
     */
    private fun bindEntity(se: EntityWithSignalModel, p: SensorViewHolder, actionOnItemTap: (Int) -> Unit) =
        SensorViewHolder.bind(p, se, actionOnItemTap)

    override fun getItemCount(): Int = listDiffer.size()

    /**
     * A single view type; onCreateViewHolder ignores viewType and always inflates the same layout.
     */
    override fun getItemViewType(position: Int): Int = 2

    /**
     * Возвращает SensorViewHolder рецайклера
     * @param parent ViewGroup
     * @param viewType Int
     * @return SensorViewHolder
     */
    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SensorViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_entity_with_signal, parent, false))

    /**
     * A null item returns before binding, so the holder keeps what it last showed.
     */
    override fun onBindViewHolder(holder: SensorViewHolder, position: Int) {
        bindEntity(listDiffer.get(position) ?: return, holder, actionOnItemTap)
    }
}
