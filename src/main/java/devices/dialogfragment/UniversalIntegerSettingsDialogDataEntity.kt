/*
 * Holds the inputs for editing one integer setting of an entity: title, selectable items with
 * their `SettingInfo`, the current value, the field name, optional update and change-check hooks,
 * a success action and a follow-up dialog.
 */
package devices.dialogfragment

import androidx.fragment.app.DialogFragment
import io.reactivex.rxjava3.functions.Predicate
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.SettingInfo

/**
 * `currentValue` is the only mutable field; every optional hook defaults to null.
 */
data class IntegerSettingsDialogData<T : Entity>(
    val title: String,
    val hint: String? = null,
    val initialIndex: Int? = null,
    val items: List<Pair<Int, SettingInfo>>,
    var currentValue: Int,
    val entity: T,
    val fieldName: String,
    val customUpdateOfValue: ((T, Int) -> T)? = null,
    val customEntityPredicateChanges: Predicate<Pair<T, T>>? = null,
    val actionToPerformAfterSuccess: ( () -> Unit)? = null,
    val contentSizeType: LayoutMode = LayoutMode.TwoScrollables,
    val dialogToOpenOnClose: DialogFragment? = null
)
